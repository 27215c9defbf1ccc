/*
 * Gates the two launch paths of LaunchActivity behind runtime permission sets. Each
 * WithPermissionCheck method launches at once when every permission in its set is already granted,
 * and otherwise asks the system, tagging the request with a code. The activity must pass its
 * permission result to onRequestPermissionsResult. That method maps the code back to the same set
 * and either launches or reports a denial or never-ask-again.
 */
package cn.renridex.videochat;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LaunchActivityPermissionsDispatcher {

    /**
     * Request codes are how onRequestPermissionsResult tells the two requests apart, so
     * REQUEST_LAUNCHV21 and REQUEST_LAUNCHV29 must stay distinct.
     */
    private static final int REQUEST_LAUNCHV21 = 0;

    private static final String[] PERMISSION_LAUNCHV21 = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int REQUEST_LAUNCHV29 = 1;

    /**
     * Same as the V21 set plus external storage read and write.
     */
    private static final String[] PERMISSION_LAUNCHV29 = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Static helper only; never instantiated.
     */
    private LaunchActivityPermissionsDispatcher() {
    }

    static void launchV21WithPermissionCheck(LaunchActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHV21)) {
            target.launchV21();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHV21, REQUEST_LAUNCHV21);
        }
    }

    static void launchV29WithPermissionCheck(LaunchActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHV29)) {
            target.launchV29();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHV29, REQUEST_LAUNCHV29);
        }
    }

    /**
     * Unknown request codes fall to default and are ignored, so results of the activity's other
     * permission requests pass through untouched.
     */
    static void onRequestPermissionsResult(LaunchActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LAUNCHV21:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launchV21();
                } else {
                    // When no rationale is due after a denial, the case is treated as
                    // never-ask-again rather than a plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHV21)) {
                        target.onNeverAskAgainV21();
                    } else {
                        target.onDeniedV21();
                    }
                }
                break;
            case REQUEST_LAUNCHV29:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launchV29();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHV29)) {
                        target.onNeverAskAgainV29();
                    } else {
                        target.onDeniedV29();
                    }
                }
                break;
            default:
                break;
        }
    }
}
