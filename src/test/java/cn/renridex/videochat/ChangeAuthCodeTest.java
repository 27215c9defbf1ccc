/*
 * Checks MainActivity's change-camera-number button and scan button. The change button opens
 * AuthActivity. While isLiveOn is true, both buttons are disabled and drawn at half opacity; once
 * it turns false, both are enabled and fully opaque again. Camera and microphone permissions are
 * granted before setup, and the activity is paused and stopped at the end.
 */
package cn.renridex.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import cn.renridex.videochat.viewmodel.CommonViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChangeAuthCodeTest {

    @Test
    public void changeAuthCodeOpensAuthAndIsLockedWhileLive() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View change = activity.findViewById(R.id.change_camera_no);
        View scan = activity.findViewById(R.id.btn_scan);

        change.performClick();
        // The start is read from the activity's recorded intents; AuthActivity itself is never
        // created.
        assertEquals(AuthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The activity-scoped provider returns the model the activity observes. LiveData.setValue
        // dispatches to observers at once, so the buttons change without idling the looper.
        CommonViewModel model = new ViewModelProvider(activity).get(CommonViewModel.class);
        model.isLiveOn.setValue(true);
        for (View button : new View[] {change, scan}) {
            assertFalse(button.isEnabled());
            // A delta of 0 demands the exact alpha values.
            assertEquals(0.5f, button.getAlpha(), 0f);
        }
        model.isLiveOn.setValue(false);
        for (View button : new View[] {change, scan}) {
            assertTrue(button.isEnabled());
            assertEquals(1f, button.getAlpha(), 0f);
        }
        controller.pause().stop();
    }
}
