/*
 * Lets the user pair the app with an organisation by scanning a QR code. The scan button starts
 * the XQRCode scanner with REQUEST_CODE, and the result comes back through onActivityResult and
 * handleScanResult. handleScanResult parses the result as a name and a code, stores both in
 * CommonViewModel, reinitialises the connections and then forces the app to close with a dialog.
 * The scan button is disabled and dimmed while a live session is on, and the version label is set
 * from a fixed string.
 */
package cn.renridex.videochat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.videochat.R;
import cn.renridex.videochat.viewmodel.CommonViewModel;
import cn.renridex.videochat.viewmodel.ConnectionViewModel;

import com.xuexiang.xqrcode.XQRCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrgCodeFragment extends Fragment {
    /**
     * Passed to the scanner and compared again in handleScanResult, so only the results of this
     * request are parsed.
     */
    private static final int REQUEST_CODE = 1;
    private ActivityResultLauncher<Intent> mSettingsActivityResultLauncher;
    private CommonViewModel commonViewModel;
    private ConnectionViewModel connectionViewModel;
    private AppCompatImageButton mBtnScan;

    public OrgCodeFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_code, container, false);
        mBtnScan = view.findViewById(R.id.btn_scan);
        mBtnScan.setOnClickListener(v -> {
            System.out.println("LongClick");
            XQRCode.startScan(this, REQUEST_CODE);

        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        connectionViewModel = new ViewModelProvider(requireActivity()).get(ConnectionViewModel.class);
        TextView versionTextView = view.findViewById(R.id.version);
        versionTextView.setText("v_2.1.2");
        subscribe();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("扫码结果2：");
        System.out.println(data);
        System.out.println("requestCode:" + requestCode);
        System.out.println("resultCode:" + resultCode);
        // Any result code other than RESULT_OK is dropped without showing a message.
        if (resultCode == Activity.RESULT_OK) {
            handleScanResult(requestCode, data);
        }
    }

    /**
     * Null data, missing extras, a result_type other than 1 or 2, or a different request code all
     * end without any effect.
     */
    private void handleScanResult(int requestCode, Intent data) {
        if(data!=null) {
            final Bundle bundle = data.getExtras();
            if(bundle!=null) {
                // result_type: 1 = scan succeeded, 2 = scan failed
                if (bundle.getInt("result_type") == 1) {
                    if (REQUEST_CODE == requestCode) {
                        String result = bundle.getString("result_data");
                        System.out.println("result::"+result);
                        // Expected format: "<organisation name>|<organisation code>"
                        Pattern pattern = Pattern.compile("^(.*)\\|([A-Z0-9]{10,20})$");
                        Matcher matcher = pattern.matcher(result);
                        if (matcher.find()) {
                            commonViewModel.setOrgName(matcher.group(1));
                            commonViewModel.setOrgCode(matcher.group(2));
                            Toast.makeText(requireActivity(), R.string.institution_connection_pairing_succeeded, Toast.LENGTH_LONG).show();
                            // Runs after the name and code are stored; the dialog that follows
                            // cannot be cancelled, and its only button ends the process.
                            connectionViewModel.initConnections(requireActivity());
                            new AlertDialog.Builder(requireActivity())
                                .setTitle(R.string.alert_title)
                                .setMessage(R.string.restart_app)
                                .setPositiveButton(R.string.dialog_cancel_button, (dialog, which) -> System.exit(0))
                                .setCancelable(false)
                                .show();
                        } else {
                            Toast.makeText(requireActivity(), R.string.institution_code_is_invalid, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(requireActivity(), R.string.failed_to_parse_the_qr_code, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void subscribe() {
        commonViewModel.isLiveOn.observe(getViewLifecycleOwner(), (isLiveOn) -> {
            // Enabled state and alpha change together: the button is at half opacity while live
            // and at full opacity otherwise.
            mBtnScan.setEnabled(!isLiveOn);
            mBtnScan.setAlpha(isLiveOn ? 0.5f : 1f);
        });
    }
}
