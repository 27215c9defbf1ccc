/*
 * Entry screen that runs a permission check on each start, then forwards to AuthActivity or
 * MainActivity and finishes. The check picks a V21 or V29 dispatcher entry by SDK level. A denial
 * shows a dialog that retries, opens the app's system settings, or quits.
 */
package cn.renridex.videochat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.SPStaticUtils;

public final class LaunchActivity extends AppCompatActivity {

    private final String TAG = "LaunchActivity";

    private AlertDialog mAlert;

    /**
     * An empty stored auth_code routes to AuthActivity, and any other value to MainActivity;
     * AuthActivity stores that key only after a six-digit code passes.
     */
    private Intent getLaunchIntent() {
        PreferenceManager.getDefaultSharedPreferences(this);
        if (SPStaticUtils.getString("auth_code").isEmpty()) {
            return new Intent(this, AuthActivity.class);
        } else {
            return new Intent(this, MainActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onStart() {
        // The check runs from onStart, not onCreate, so returning from the settings screen or from
        // the background repeats it and any dismissed dialog reappears if permissions are still
        // missing.
        super.onStart();
        Log.v(TAG, "onStart()");
        launchWithPermissionCheck();
    }

    private void launchWithPermissionCheck() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LaunchActivityPermissionsDispatcher.launchV21WithPermissionCheck(this);
        } else {
            LaunchActivityPermissionsDispatcher.launchV29WithPermissionCheck(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissDialog();
    }

    /**
     * The V21 and V29 variants have no caller in this class; each forwards to the shared handler
     * so both SDK paths behave alike.
     */
    void launchV21() {
        launch();
    }

    void launchV29() {
        launch();
    }

    void launch() {
        Intent intent = getLaunchIntent();
        // CLEAR_TOP with SINGLE_TOP reuses an existing target instance at the top of the stack,
        // and finish() keeps this screen out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    void onDeniedV21() {
        onDenied();
    }

    void onDeniedV29() {
        onDenied();
    }

    void onDenied() {
        showDialog(R.string.permissions_try_again, (dialog, which) -> launchWithPermissionCheck());
    }

    void onNeverAskAgainV21() {
        onNeverAskAgain();
    }

    void onNeverAskAgainV29() {
        onNeverAskAgain();
    }

    void onNeverAskAgain() {
        showDialog(R.string.permissions_goto_settings, (dialog, which) -> {
            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(i);
        });
    }

    /**
     * The hint text depends on whether the SDK is Q or newer. The dialog cannot be cancelled, so
     * the user must pick retry or settings, or quit, which finishes the activity.
     */
    private void showDialog(int btnText, DialogInterface.OnClickListener listener) {
        int hintRes = R.string.permissions_denied_hint;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            hintRes = R.string.permissions_denied_hint_q;
        }
        showDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.permissions_denied)
                .setMessage(hintRes)
                .setNegativeButton(R.string.permissions_quit, (dialog, which) -> finish())
                .setPositiveButton(btnText, listener).setCancelable(false));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LaunchActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode,
                grantResults);
    }

    /**
     * Skipped while finishing; any dialog already showing is dismissed first, so mAlert holds at
     * most one visible dialog for onStop to close.
     */
    private void showDialog(AlertDialog.Builder builder) {
        if (!isFinishing()) {
            dismissDialog();
            mAlert = builder.show();
        }
    }

    private void dismissDialog() {
        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
        }
    }

}
