/*
 * Walks the app the way a user would, on a host prepared by hand: six permissions granted, a
 * device id set, and a back and a front camera registered. It follows each started intent from
 * LaunchActivity to AuthActivity to MainActivity, printing every screen name, then the
 * organisation name and capture status, and finally saves a PNG of MainActivity's window. The auth
 * code typed in comes from the auth.code system property and defaults to 123456. Native graphics
 * and a 960x540 landscape configuration give the drawn window real pixels and a real size.
 */
package cn.renridex.videochat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileOutputStream;

/**
 * The README's start: plays the host's part (permissions granted as a user would, a back and a
 * front camera, a device id) and walks from LaunchActivity through the screens a user reaches, with the backend
 * stand-in running. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60");
        // Registers camera ids 0 and 1 with facing 0 and 1, which are CAMERA_FACING_BACK and
        // CAMERA_FACING_FRONT.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }

        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // With the permissions granted and no auth code stored, this is AuthActivity.
        Intent next = shadowOf(launch).getNextStartedActivity();
        System.out.println("screen: " + next.getComponent().getShortClassName());

        // Built from the started intent, so it receives whatever extras LaunchActivity put on it.
        Activity auth = Robolectric.buildActivity(AuthActivity.class, next).setup().get();
        ((EditText) auth.findViewById(R.id.auth_code)).setText(System.getProperty("auth.code", "123456"));
        // Submitting the code starts the next screen, whose intent is picked up just below.
        auth.findViewById(R.id.btn_connect).performClick();
        next = shadowOf(auth).getNextStartedActivity();
        System.out.println("screen: " + next.getComponent().getShortClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView orgName = main.findViewById(R.id.org_name);
        // Waits at most 100 rounds of 100 ms, about 10 s, for the organisation name. If it is
        // still empty, the run carries on and prints it as it is.
        for (int i = 0; i < 100 && orgName.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("organisation: " + orgName.getText());
        System.out.println("capture: " + ((TextView) main.findViewById(R.id.capture_status)).getText());

        // Its width and height come from the configuration qualifiers once setup has laid the
        // window out.
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written relative to the working directory; PNG is lossless, so the quality argument of
        // 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start-screen.png");
    }
}
