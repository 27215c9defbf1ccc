/*
 * Shows the stored Connection names in a spinner and treats the chosen position as the camera
 * number. onViewCreated fetches the activity-scoped view models and builds the empty adapter and
 * its listener. Only then does it subscribe, because the connections observer refills the adapter
 * through initData. Any pick after the first, set-up selection saves the position in
 * CommonViewModel and blocks the screen with a dialog that ends the process. While a live session
 * is on, the spinner is disabled.
 */
package cn.renridex.videochat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.videochat.ObjectBox;
import cn.renridex.videochat.R;
import cn.renridex.videochat.entity.Connection;
import cn.renridex.videochat.viewmodel.CommonViewModel;
import cn.renridex.videochat.viewmodel.ConnectionViewModel;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class CameraNoSpinnerFragment extends Fragment {
    private static final String TAG = "CameraNoSpinnerFragment";
    private CommonViewModel commonViewModel;
    private ConnectionViewModel connectionViewModel;
    private String type;
    private AppCompatSpinner spinner;
    /**
     * Holds Connection names in box order, so an item's position is the camera number that is
     * saved and restored.
     */
    private ArrayAdapter<String> adapter;

    public CameraNoSpinnerFragment() {
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_camera_no, container, false);
        spinner = view.findViewById(R.id.camera_no_spinner);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated");
        // Scoped to the activity, so these are the same instances that other fragments of that
        // activity obtain.
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        connectionViewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);
        initSpinner();
        subscribe();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach");
    }

    // The first selection comes from setting up the spinner and is not a user choice
    private boolean isSpinnerInitialized = false;
    private void initSpinner() {
        adapter = new ArrayAdapter<>(requireActivity(), R.layout.spinner_dropdown_item, new ArrayList<>());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback, raised when initData sets the stored selection, only sets
                // the flag; after that, a pick of position 0 stores camera number 0 and raises the
                // dialog.
                if (isSpinnerInitialized) {
                    commonViewModel.setCameraNo(position);
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog cannot be cancelled, so its single button, which calls
                            // System.exit(0), is the only way forward.
                            new AlertDialog.Builder(requireActivity())
                                    .setTitle(R.string.alert_title)
                                    .setMessage(R.string.restart_app)
                                    .setPositiveButton("确定", (dialog, which) -> System.exit(0))
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                } else {
                    isSpinnerInitialized = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void initData () {
        // Unboxes the LiveData value, so getCameraNo must already hold a number or this line
        // throws NullPointerException.
        int cameraNo = commonViewModel.getCameraNo().getValue();
        // Reads every Connection from the store each time instead of using the list that the
        // observer received.
        Box<Connection> connectionBox = ObjectBox.get().boxFor(Connection.class);
        ArrayList<String> names = new ArrayList<>();
        List<Connection> connections = connectionBox.getAll();
        for (int i = 0; i < connections.size(); i++) {
            names.add(connections.get(i).name);
        }
        // Clearing before adding replaces the list rather than appending to it, so repeated
        // updates do not duplicate names.
        adapter.clear();
        adapter.addAll(names);
        // Restores the saved camera number as a position in the refreshed list; with a value of 2,
        // the third name is shown.
        spinner.setSelection(cameraNo);
    }

    private void subscribe() {
        connectionViewModel.connections.observe(getViewLifecycleOwner(), (connections) -> {
            initData();
        });

        commonViewModel.isLiveOn.observe(getViewLifecycleOwner(), (isLiveOn) -> {
            requireActivity().runOnUiThread(() -> {
                // Locks the choice for as long as isLiveOn is true and frees it again when it
                // turns false.
                spinner.setEnabled(!isLiveOn);
            });
        });
    }
}
