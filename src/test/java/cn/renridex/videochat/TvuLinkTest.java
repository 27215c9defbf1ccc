/*
 * Robolectric tests of MainActivity's TVU link and of ConnectionManager's network handling. The
 * first test runs the whole activity against Backend. It waits for device registration to reach
 * the router, switches the shadowed active network to Wi-Fi and waits for the fragment's own
 * ConnectionManager to register its cellular callback. It then checks that activity results are
 * forwarded and that stopping the activity unregisters the callback. The other two tests call
 * ConnectionManager's static methods directly and set the active network through the shared
 * connectivity shadow before each call.
 */
package cn.renridex.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;


import app.net.conn.ConnectionManager;
import cn.renridex.videochat.fragment.TvuFragment;

import com.blankj.utilcode.util.SPStaticUtils;
import com.tvunetworks.android.anywhere.routerlite.TVURouterManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TvuLinkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow wraps the ConnectivityManager the code under test gets from the same application,
     * so setting its active network changes what that code reads.
     */
    private final ShadowConnectivityManager connectivity =
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

    /**
     * Builds a connected, available NetworkInfo of the given type with subtype 0; the tests pass
     * it to setActiveNetworkInfo to simulate a network switch.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    /**
     * Polls up to 100 rounds. Each round sleeps 100 ms of real time for background threads and
     * advances the paused main looper by 500 ms so posted and delayed work runs. That bounds the
     * wait at about 10 s real time and 50 s of looper time; the final assert fails if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void mainActivityRunsTheTvuLink() throws Exception {
        // The registration wait below depends on Backend's reply, so it is started before the
        // activity is built.
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A fixed ANDROID_ID lets the wait below recognise this device in the router's device
        // info.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "7a7f00d1c0ffee01");
        // Removed again at the end of the test, because SPStaticUtils keeps its preferences
        // between tests.
        SPStaticUtils.put("org_name", Backend.ORG_NAME);
        // setup() drives the activity through create, start and resume, so the fragment and its
        // monitor exist afterwards.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // The registration reply reaches the router.
        waitFor(() -> String.valueOf(TVURouterManager.getTVURouterManager().getDeviceInfo()).contains("7a7f00d1c0ffee01"));

        // A switch to Wi-Fi: 2 s after the fragment's monitor sees it, cellular is requested.
        // (Monitors of activities that earlier tests left running may request it too.)
        Field field = TvuFragment.class.getDeclaredField("connectionManager");
        // connectionManager is private in TvuFragment, so it is read by reflection from the
        // fragment tagged "tvu_fragment".
        field.setAccessible(true);
        ConnectionManager manager = (ConnectionManager) field.get(
                activity.getSupportFragmentManager().findFragmentByTag("tvu_fragment"));
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // The check asks whether this manager's own callback is registered rather than counting
        // callbacks, since other managers may have registered theirs too.
        waitFor(() -> connectivity.getNetworkCallbacks().contains(manager.networkCallback));

        // Activity results are forwarded to the router.
        Intent data = new Intent();
        // The router must record the request code, the result code and the very same Intent
        // instance, which assertSame checks.
        activity.onActivityResult(7, Activity.RESULT_OK, data);
        assertEquals(7, TVURouterManager.getTVURouterManager().getRequestCode());
        assertEquals(Activity.RESULT_OK, TVURouterManager.getTVURouterManager().getResultCode());
        assertSame(data, TVURouterManager.getTVURouterManager().getResultData());

        // Leaving the screen stops monitoring and releases the cellular request.
        controller.pause().stop();
        // Pausing and stopping must have unregistered the callback requested after the Wi-Fi
        // switch.
        assertFalse(connectivity.getNetworkCallbacks().contains(manager.networkCallback));
        // SPStaticUtils keeps its preferences across tests of this JVM
        SPStaticUtils.remove("org_name");
    }

    @Test
    public void refreshNetworkStateFlagsOnlyAFlip() {
        ConnectionManager manager = new ConnectionManager(context);
        // With mobile data enabled and Wi-Fi active, the refresh reports both links up and flags a
        // change from the new manager's initial state.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        ConnectionManager.refreshNetworkState(manager);
        assertTrue(manager.statusChanged);
        assertTrue(manager.mobileConnected);
        assertTrue(manager.wifiConnected);

        // The same state again raises nothing.
        manager.statusChanged = false;
        // The flag is cleared by hand first, so this refresh shows whether an unchanged state
        // raises it again.
        ConnectionManager.refreshNetworkState(manager);
        assertFalse(manager.statusChanged);

        // No network: both down, flagged.
        connectivity.setActiveNetworkInfo(null);
        // A null active network turns both flags off and counts as a change.
        ConnectionManager.refreshNetworkState(manager);
        assertTrue(manager.statusChanged);
        assertFalse(manager.mobileConnected);
        assertFalse(manager.wifiConnected);
    }

    @Test
    public void forceMobileConnectionRequestsCellularOnlyOffMobile() {
        ConnectionManager manager = new ConnectionManager(context);
        connectivity.setActiveNetworkInfo(null);
        // With no active network there is nothing to force, so the call returns false.
        assertFalse(ConnectionManager.forceMobileConnection(manager));

        // On mobile with nothing bound there is nothing to do.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertFalse(ConnectionManager.forceMobileConnection(manager));
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());

        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // Off mobile, the call requests cellular: it returns true, marks cellularBound and
        // registers exactly one callback, the manager's own.
        assertTrue(ConnectionManager.forceMobileConnection(manager));
        assertTrue(manager.cellularBound);
        assertEquals(1, connectivity.getNetworkCallbacks().size());
        assertTrue(connectivity.getNetworkCallbacks().contains(manager.networkCallback));

        // Once bound, mobile counts as done.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        // After binding, a switch to mobile returns true without registering a second callback.
        assertTrue(ConnectionManager.forceMobileConnection(manager));
        assertEquals(1, connectivity.getNetworkCallbacks().size());
    }
}
