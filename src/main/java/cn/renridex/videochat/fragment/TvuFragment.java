package cn.renridex.videochat.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.net.conn.ConnectionManager;
import cn.renridex.videochat.viewmodel.CommonViewModel;

import com.tvunetworks.android.anywhere.routerlite.TVURouterManager;

/**
 * Joins the TVU link: network monitoring while shown, and the device registration reply handed to
 * the router. It has no layout of its own.
 */
public class TvuFragment extends Fragment {
    private ConnectionManager connectionManager;
    private CommonViewModel commonViewModel;

    public TvuFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionManager = new ConnectionManager(requireActivity());
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        // deviceInfo holds the registration reply (JSON text)
        commonViewModel.deviceInfo.observe(this, info -> TVURouterManager.getTVURouterManager().setDeviceInfo(info));
    }

    @Override
    public void onStart() {
        super.onStart();
        connectionManager.startMonitoring();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also releases the cellular request.
        connectionManager.stopMonitoring(true);
    }
}
