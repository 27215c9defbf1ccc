/*
 * Checks where LaunchActivity sends the user. With all six permissions granted, it finishes and
 * starts AuthActivity while no auth_code is stored, and MainActivity once one is. With none
 * granted, it requests the full set, and each denial brings up a dialog: its positive button
 * offers a retry while the camera rationale should still be shown, and a trip to settings once it
 * shouldn't. Both tests go through Robolectric's activity lifecycle, and they read preferences
 * that are cleared before every test.
 */
package cn.renridex.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void clearPreferences() {
        // SPStaticUtils keeps its preferences object across tests in one sandbox.
        SPStaticUtils.clear();
    }

    /**
     * Granted in the routing test; its length and order also set the size of the permission
     * request and the denied result array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Runs a fresh LaunchActivity through create, start and resume, requires that it finished
     * itself, and returns the class of the activity it started. If nothing was started,
     * getComponent is called on null and the test errors out.
     */
    private String launchedFrom() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void grantedPermissionsRouteByStoredAuthCode() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertEquals(AuthActivity.class.getName(), launchedFrom());

        // Stored after the first launch, so the second, freshly built activity finds it and routes
        // to MainActivity instead.
        SPStaticUtils.put("auth_code", "123456");
        assertEquals(MainActivity.class.getName(), launchedFrom());
    }

    @Test
    public void deniedPermissionsShowRetryOrSettingsDialog() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity activity = controller.get();
        // Nothing granted: the Q+ set (with storage) is requested and nothing is launched yet.
        assertEquals(PERMISSIONS.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // One PERMISSION_DENIED per entry, matching PERMISSIONS position by position as
        // onRequestPermissionsResult expects.
        int[] denied = new int[PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        // A rationale still to be shown means the user can be asked again, so the dialog offers to
        // try again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Passes back the request code the activity itself used, so the result is taken as the
        // answer to its own request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, PERMISSIONS, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permissions_try_again),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // No rationale after a denial means the system won't ask again, so the dialog points to
        // the app's settings instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, PERMISSIONS, denied);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permissions_goto_settings),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Showing either dialog leaves the activity open.
        assertFalse(activity.isFinishing());
    }
}
