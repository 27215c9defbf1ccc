package cn.renridex.videochat;

import static cn.renridex.videochat.OrgBackendTest.connections;
import static cn.renridex.videochat.OrgBackendTest.incomings;
import static cn.renridex.videochat.OrgBackendTest.restartDialogShown;
import static cn.renridex.videochat.OrgBackendTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.videochat.entity.Connection;
import cn.renridex.videochat.entity.IncomingConnection;
import cn.renridex.videochat.viewmodel.CommonViewModel;

import com.blankj.utilcode.util.SPStaticUtils;

import io.objectbox.Box;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera number (CameraNoSpinnerFragment in MainActivity) and the camera-number and talkback
 * rules of CommonViewModel.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraNoTest {

    /**
     * Turns a list's active flags into 0s and 1s in list order; for example, three connections
     * with only the third active give "001". Any element that is not a Connection is cast to
     * IncomingConnection.
     */
    private static String actives(List<?> list) {
        StringBuilder b = new StringBuilder();
        for (Object o : list) {
            boolean active = o instanceof Connection ? ((Connection) o).active : ((IncomingConnection) o).active;
            b.append(active ? '1' : '0');
        }
        return b.toString();
    }

    @Before
    public void device() {
        // SPStaticUtils keeps its preferences object across tests in one sandbox.
        SPStaticUtils.clear();
        // the org name of the fetched list registers the device, by its id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @Test
    public void choosingACameraNumberSetsTheActiveConnections() throws Exception {
        Backend.start();
        SPStaticUtils.put("auth_code", Backend.AUTH_CODE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.camera_no_spinner);
        // The spinner fills only after the list arrives from the backend, so the test polls until
        // it holds three entries; position 0 is selected at first.
        waitFor(() -> spinner.getCount() == 3);
        assertEquals("3号机", spinner.getItemAtPosition(2));
        assertEquals(0, spinner.getSelectedItemPosition());
        assertFalse(restartDialogShown(activity));

        // Position 2 is the third entry and is stored as camera_no 2. Of the three stored
        // connections, only the third outgoing one is left active, and every incoming one but the
        // third.
        spinner.setSelection(2);
        waitFor(() -> restartDialogShown(activity));
        assertEquals(2, SPStaticUtils.getInt("camera_no"));
        assertEquals("001", actives(connections()));
        assertEquals("110", actives(incomings()));

        // no choosing while live
        CommonViewModel model = new ViewModelProvider(activity).get(CommonViewModel.class);
        // setValue on the test's main thread is followed by idling the looper, so the fragment's
        // observer has run before the spinner is checked.
        model.isLiveOn.setValue(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isEnabled());

        // Taken away, the fragment no longer follows the live state.
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.camera_no_fragment)).commitNow();
        // No assertion follows; the test passes as long as this change, delivered after the
        // removal, throws nothing.
        model.isLiveOn.setValue(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraNumberAndTalkbackRules() {
        Box<Connection> box = ObjectBox.get().boxFor(Connection.class);
        Box<IncomingConnection> incomingBox = ObjectBox.get().boxFor(IncomingConnection.class);
        for (int i = 0; i < 4; i++) {
            box.put(new Connection());
            incomingBox.put(new IncomingConnection());
        }
        // Built directly, with no activity, the model works on the same ObjectBox store the
        // entities were put into.
        CommonViewModel model = new CommonViewModel();

        // Camera 2: outgoing 2 only, incoming all but 2; talkback toggles outgoing (2 - 1) * 2 + 1
        model.setCameraNo(2);
        assertEquals("0010", actives(connections()));
        assertEquals("1101", actives(incomings()));
        model.setTalkbackOn(true);
        // (2 - 1) * 2 + 1 = 3 selects the fourth outgoing connection; turning talkback on also
        // makes all four incoming connections active.
        assertEquals("0011", actives(connections()));
        assertEquals("1111", actives(incomings()));
        model.setTalkbackOn(false);
        assertEquals("0010", actives(connections()));
        // Turning talkback off clears index 3 again, and it leaves every incoming connection
        // inactive instead of restoring the camera's pattern.
        assertEquals("0000", actives(incomings()));

        // Camera 0 names index -1: talkback toggles no outgoing connection
        model.setCameraNo(0);
        // Camera 0 leaves only the first outgoing connection active, while (0 - 1) * 2 + 1 = -1
        // matches none.
        assertEquals("1000", actives(connections()));
        model.setTalkbackOn(true);
        assertEquals("1000", actives(connections()));
        assertEquals("1111", actives(incomings()));
        // The number is stored even for camera 0.
        assertEquals(0, SPStaticUtils.getInt("camera_no"));
    }
}
