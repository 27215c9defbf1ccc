/*
 * Runs MainActivity against the Backend started once for the class and checks what reaches the
 * screen, the preferences and the ObjectBox boxes. The flows covered are the connection list
 * fetched by auth code, the backend's error text for an unknown code, organisation pairing from
 * scanned QR results, and device registration by stored organisation name. Replies come back off
 * the main thread, so each test polls with waitFor, which runs the main looper's queued work until
 * its condition holds. Before every test the preferences are cleared and an ANDROID_ID is set,
 * because registration sends that id.
 */
package cn.renridex.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.renridex.videochat.entity.Connection;
import cn.renridex.videochat.entity.IncomingConnection;
import cn.renridex.videochat.viewmodel.CommonViewModel;

import com.blankj.utilcode.util.SPStaticUtils;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The connection list, org pairing by QR and device registration, against the backend
 * stand-in (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class OrgBackendTest {

    /**
     * Started once for the whole class; every test talks to it over the network.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        // SPStaticUtils keeps its preferences object across tests in one sandbox.
        SPStaticUtils.clear();
        // a device has an id; Robolectric's has none until set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    /**
     * Runs whatever is queued on the main looper without moving its clock, so posted network
     * results get delivered, then checks the condition. Between rounds it sleeps 50 ms of real
     * time, and it fails with "timed out" after 20 s of wall-clock time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Every stored outgoing connection; the tests read rows by position, so they depend on the
     * order the rows come back in.
     */
    static List<Connection> connections() {
        return ObjectBox.get().boxFor(Connection.class).getAll();
    }

    /**
     * Every stored incoming connection, read by position in the same way as connections().
     */
    static List<IncomingConnection> incomings() {
        return ObjectBox.get().boxFor(IncomingConnection.class).getAll();
    }

    /**
     * Looks through every dialog shown so far in the sandbox, not just the latest one, and matches
     * by the text of its standard message view. Dialogs without such a view are skipped.
     */
    static boolean restartDialogShown(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(activity.getString(R.string.restart_app))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mainActivityFetchesTheConnectionList() throws Exception {
        SPStaticUtils.put("auth_code", Backend.AUTH_CODE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView orgName = activity.findViewById(R.id.org_name);
        // The organisation name appearing on screen marks the fetch as done; the boxes are checked
        // only after that.
        waitFor(() -> Backend.ORG_NAME.equals(orgName.getText().toString()));

        List<Connection> out = connections();
        List<IncomingConnection> in = incomings();
        assertEquals(3, out.size());
        assertEquals(3, in.size());
        // Rows pair up by position. For n = 2, for example, both rows use port 9002 and cam2: the
        // outgoing stream id ends in m=publish and the incoming one in m=request.
        for (int n = 1; n <= 3; n++) {
            Connection c = out.get(n - 1);
            IncomingConnection ic = in.get(n - 1);
            assertEquals(n + "号机", c.name);
            assertEquals("srt://media.videohub.example:900" + n, c.url);
            assertEquals("#!::r=live/abcde12345/cam" + n + ",m=publish", c.streamid);
            assertEquals("srt://media.videohub.example:900" + n, ic.url);
            assertEquals("#!::r=live/abcde12345/cam" + n + ",m=request", ic.streamid);
            // the data's flags: camera 1 publishes and plays the others
            assertEquals(n == 1, c.active);
            assertEquals(n != 1, ic.active);
        }
        // Besides showing the name, the fetch persists it under org_name.
        assertEquals(Backend.ORG_NAME, SPStaticUtils.getString("org_name"));
    }

    @Test
    public void unknownAuthCodeShowsTheBackendsMessage() throws Exception {
        // An auth code the backend doesn't know.
        SPStaticUtils.put("auth_code", "000000");
        Robolectric.buildActivity(MainActivity.class).setup();
        // ToastUtils shows its text in a view of its own
        waitFor(() -> ShadowToast.showedCustomToast("授权码无效，请联系管理员", android.R.id.message));
        // The failed fetch leaves the connection box empty.
        assertTrue(connections().isEmpty());
    }

    @Test
    public void scannedOrgCodePairsTheOrganisation() throws Exception {
        // starts on the second organisation of the data (two cameras)
        SPStaticUtils.put("auth_code", "654321");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> connections().size() == 2);

        // Each row is a result_type and an optional result_data, delivered in this order. The last
        // row is the backend's own organisation name and code joined by a bar. Together, the three
        // rows must bring up the three toasts asserted below.
        String[][] scans = {
                {"1", "Org Name|abc"},
                {"2", null},
                {"1", Backend.ORG_NAME + "|" + Backend.ORG_CODE},
        };
        for (String[] scan : scans) {
            activity.findViewById(R.id.btn_scan).performClick();
            // The scan button starts an activity for a result; its intent is taken so that
            // receiveResult answers that same request.
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            Intent result = new Intent().putExtra("result_type", Integer.parseInt(scan[0]));
            if (scan[1] != null) {
                result.putExtra("result_data", scan[1]);
            }
            // The intent built above comes back with RESULT_OK, as the scanner would return it.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
            // Lets the result handling and any toast run before the next scan.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.institution_code_is_invalid)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.failed_to_parse_the_qr_code)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.institution_connection_pairing_succeeded)));
        assertEquals(Backend.ORG_NAME, SPStaticUtils.getString("org_name"));
        assertEquals(Backend.ORG_CODE, SPStaticUtils.getString("org_code"));
        // A successful pairing also asks for the app to be restarted.
        assertTrue(restartDialogShown(activity));
        // fetched by org code: the first organisation's three cameras
        waitFor(() -> connections().size() == 3 && incomings().size() == 3);
        // The third row's stream id belongs to the first organisation, which shows the refetch
        // used the paired code.
        assertEquals("#!::r=live/abcde12345/cam3,m=publish", connections().get(2).streamid);
    }

    @Test
    public void storedOrgNameRegistersTheDevice() throws Exception {
        SPStaticUtils.put("auth_code", Backend.AUTH_CODE);
        SPStaticUtils.put("org_name", Backend.ORG_NAME);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Scoped to the activity, so this is the same CommonViewModel instance the activity fills
        // in.
        CommonViewModel common = new ViewModelProvider(activity).get(CommonViewModel.class);
        waitFor(() -> common.deviceInfo.getValue() != null);
        String info = common.deviceInfo.getValue();
        // The registration JSON carries the ANDROID_ID set in device(), together with the code the
        // backend resolved for the stored organisation name.
        assertTrue(info, info.contains("\"device_id\":\"9774d56d682e549c\""));
        assertTrue(info, info.contains("\"org_code\":\"" + Backend.ORG_CODE + "\""));

        // an org the backend doesn't know: its error as a toast
        SPStaticUtils.put("org_name", "无此机构");
        // A second activity in the same test; it reads the changed org_name during its own setup.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.showedToast("机构不存在：无此机构"));
    }
}
