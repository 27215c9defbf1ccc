/*
 * Checks that MainActivity offers an update only when the backend serves a higher version code
 * than the installed one. The first check runs from onCreate, and its reply arrives
 * asynchronously, so the test polls for the update dialog and then reads its message. Clicking the
 * positive button must start an ACTION_VIEW intent for the APK. The installed version code is then
 * raised to equal and exceed the served one, and checkUpgrade is called directly. The dialog count
 * must stay at one.
 */
package cn.renridex.videochat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    // stubs/server/backend.properties: update.*
    private static final int SERVED_VERSION_CODE = 100000016;

    private static List<Dialog> updateDialogs() {
        // Idles the main looper so a dialog posted by the check is shown before the list is read.
        // ShadowDialog keeps every dialog shown so far, so a second offer would raise the count to
        // two.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.findViewById(R.id.alertTitle) != null
                        && ((TextView) d.findViewById(R.id.alertTitle)).getText().toString().contains("2.1.3"))
                .collect(Collectors.toList());
    }

    @Test
    public void onlyANewerVersionIsOffered() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // Installed 100000015 (the manifest), served 100000016: onCreate's check shows the dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Polls for up to about 10 s of real time, because the check's reply comes back off the
        // main thread.
        for (int i = 0; i < 100 && updateDialogs().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, updateDialogs().size());
        AlertDialog dialog = (AlertDialog) updateDialogs().get(0);
        assertEquals("1. 修复多路回传时偶发的断流问题\n2. 优化弱网下的重连速度",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Update hands the APK address to the system.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://media.example/app/video_chat-2.1.3.apk", view.getDataString());

        // The same version installed, then a newer one: no further dialog.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = SERVED_VERSION_CODE;
        activity.checkUpgrade();
        installed.versionCode = SERVED_VERSION_CODE + 1;
        activity.checkUpgrade();
        // Gives both checks' replies 2 s to arrive; updateDialogs then idles the looper so any
        // dialog they post would be counted.
        Thread.sleep(2000);
        assertEquals(1, updateDialogs().size());
        controller.pause().stop();
    }
}
