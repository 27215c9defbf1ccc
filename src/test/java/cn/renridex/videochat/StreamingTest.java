/*
 * Drives MainActivity on the host that StreamRig prepares, covering camera preview, broadcast
 * start and stop, connection retries and warnings, mute, camera flip and the audio level meter. It
 * also checks SettingsUtils.verifyResolution against the registered HEVC encoder. Broadcasts
 * target TCP listeners on the loopback address, so a connection can be observed with accept, and a
 * port that was bound and then freed gives a refused connection. Time-based behaviour such as the
 * one-second timer and the three-second retry is driven by moving the main looper's clock. Each
 * test pauses, stops and destroys its controller so the activity's camera and streamer are let go.
 */
package cn.renridex.videochat;

import static cn.renridex.videochat.StreamRig.closedPort;
import static cn.renridex.videochat.StreamRig.launch;
import static cn.renridex.videochat.StreamRig.launchPreview;
import static cn.renridex.videochat.StreamRig.listen;
import static cn.renridex.videochat.StreamRig.outgoing;
import static cn.renridex.videochat.StreamRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.renridex.videochat.entity.Connection;
import cn.renridex.videochat.ui.AudioLevelMeter;
import cn.renridex.videochat.util.SettingsUtils;

import com.dorsara.libstream.Streamer;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Camera preview, broadcast, mute, flip and audio level, through MainActivity,
 * plus the broadcast's retry and connection rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class StreamingTest {

    /**
     * The current text of the TextView with the given id.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The height a wide view takes in a 1000x1000 box, which its aspect ratio decides.
     */
    static int heightIn1000(View view) {
        // Both dimensions are EXACTLY 1000, and the height the view settles on shows its ratio.
        // For a 4:3 frame, 1000 × 3 / 4 = 750.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        return view.getMeasuredHeight();
    }

    /**
     * Runs what the click posted to the main looper, so labels and toasts are up to date before
     * the test asserts.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void previewStartsOnTheBackCamera() throws Exception {
        ActivityController<MainActivity> controller = launchPreview();
        MainActivity activity = controller.get();

        // The back camera (preview sizes up to 640x480) is open; the frame takes its 4:3 shape;
        // no front camera, so no flip.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The back camera's 640x480 preview is 4:3, which gives 750.
        assertEquals(750, heightIn1000(activity.findViewById(R.id.self_view)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_flip).getVisibility());

        // Paused with the preview surface kept (something on top): capture runs again on resume.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // Capture started again on resume even though the surface was never destroyed.
        assertTrue(activity.isVideoCaptureStarted());
        controller.pause().stop().destroy();

        // Without a camera there is no streamer, only a toast.
        ShadowCamera.clearCameraInfo();
        // launch() alone doesn't register cameras, so the cleared list stays empty.
        controller = launch();
        StreamRig.surfaceCreated(controller.get().findViewById(R.id.self_surface));
        // The toast appears as soon as the preview surface is created.
        assertEquals(controller.get().getString(R.string.no_camera_found), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void broadcastConnectsTicksAndStopsAfterAsking() throws Exception {
        ActivityController<MainActivity> controller = launchPreview();
        MainActivity activity = controller.get();
        // Port 0 lets the system choose a free port.
        try (ServerSocket server = listen(0)) {
            outgoing("srt://localhost:" + server.getLocalPort());

            // The stop label and a zeroed timer appear right away, before any connection is made.
            click(activity, R.id.btn_capture);
            assertEquals("停止连线", text(activity, R.id.capture_status));
            assertEquals("00:00:00", text(activity, R.id.broadcast_time));
            // A plain blocking accept, waiting up to the 10 s set in listen(), is enough here
            // because the streamer connects on its own thread.
            try (Socket accepted = server.accept()) {
                // waitFor moves the looper clock 100 ms a round, so the timer reaches one second
                // after about ten rounds.
                waitFor(() -> text(activity, R.id.broadcast_time).equals("00:00:01"));

                // Tapping capture again only asks for confirmation; the label stays on stop until
                // the positive button is pressed.
                click(activity, R.id.btn_capture);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("停止连线", text(activity, R.id.capture_status));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals("开始连线", text(activity, R.id.capture_status));
                assertEquals(View.INVISIBLE, activity.findViewById(R.id.broadcast_time).getVisibility());
                // the connection is closed
                assertEquals(-1, accepted.getInputStream().read());
            }
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void failedConnectionRetriesButNotAfterAuthFailure() throws Exception {
        ActivityController<MainActivity> controller = launchPreview();
        MainActivity activity = controller.get();
        // The port was bound and then released, so a connection to it is refused until the test
        // listens on it again.
        int port = closedPort();
        outgoing("srt://localhost:" + port);

        // Refused: a toast about a second later, and the broadcast stays on for the retry.
        click(activity, R.id.btn_capture);
        String connFail = activity.getString(R.string.connection_status_fail);
        // The refusal is reported as a toast about a second later, so the wait has to move the
        // clock.
        waitFor(() -> connFail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("停止连线", text(activity, R.id.capture_status));

        // 3 s later (the network is up) it connects again, now to a listener.
        try (ServerSocket server = listen(port)) {
            // Moving the clock three seconds lets the retry run; it connects to the listener now
            // open on the same port.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // The activity's own map of open connection ids, read through reflection; it empties
            // once no connection is open.
            Map<Integer, Connection> ids = ReflectionHelpers.getField(activity, "mConnectionId");
            // Accepts the retry's connection and closes it at once, which drops the broadcast's
            // connection.
            server.accept().close();

            // Dropped, so a retry is due; stopped and started again before it: that retry never runs.
            waitFor(ids::isEmpty);
            // Releasing and starting again before the retry fires: after another three seconds
            // there must be just the one new connection.
            activity.releaseConnections();
            click(activity, R.id.btn_capture);
            Socket again = server.accept();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(1, ids.size());

            // An authentication failure is not retried: the broadcast ends.
            int id = ids.keySet().iterator().next();
            // The state change is delivered straight to the activity's listener, with an
            // authentication failure and a description.
            Streamer.Listener listener = ReflectionHelpers.getField(activity, "mStreamListener");
            listener.onConnectionStateChanged(id, Streamer.CONNECTION_STATE.DISCONNECTED, Streamer.STATUS.AUTH_FAIL,
                    new JSONObject().put("description", "authmod=adobe code=403"));
            assertEquals(activity.getString(R.string.connection_status, activity.getString(R.string.unsupported_auth)),
                    ShadowToast.getTextOfLatestToast());
            // After an authentication failure the broadcast ends, and the label goes back to
            // start.
            assertEquals("开始连线", text(activity, R.id.capture_status));
            again.close();
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void connectionWarningsAndNoUri() throws Exception {
        ActivityController<MainActivity> controller = launchPreview();
        MainActivity activity = controller.get();

        // Nothing to connect to.
        click(activity, R.id.btn_capture);
        // No Connection is stored, so pressing capture shows no_uri and the broadcast doesn't
        // start.
        assertEquals(activity.getString(R.string.no_uri), ShadowToast.getTextOfLatestToast());
        assertEquals("开始连线", text(activity, R.id.capture_status));

        try (ServerSocket server = listen(0)) {
            // SRT maxbw below 10500 is dropped with a warning; 0 and 10500 stay.
            Connection srt = outgoing("srt://localhost:" + server.getLocalPort());
            // In each round the value is saved and the broadcast is started and then released. The
            // toasts are reset first, so only that round's warning counts: 8000 gets the
            // low-bandwidth warning, while 0 and 10500 don't.
            for (int maxbw : new int[]{8000, 0, 10500}) {
                srt.maxbw = maxbw;
                ObjectBox.get().boxFor(Connection.class).put(srt);
                ShadowToast.reset();
                click(activity, R.id.btn_capture);
                assertEquals(maxbw == 8000, activity.getString(R.string.low_maxbw_warning).equals(ShadowToast.getTextOfLatestToast()));
                activity.releaseConnections();
            }

            // RTMP with the HEVC encoder gets a warning.
            srt.url = "rtmp://localhost:" + server.getLocalPort() + "/live/cam1";
            ObjectBox.get().boxFor(Connection.class).put(srt);
            click(activity, R.id.btn_capture);
            // The warning is formatted with the connection's name, which outgoing() set to 1号机.
            assertEquals(activity.getString(R.string.hevc_over_rtmp_warning, "1号机"), ShadowToast.getTextOfLatestToast());
            activity.releaseConnections();
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void muteActsOnceCaptureHasStarted() throws Exception {
        // Device setup without a created preview surface, so capture hasn't started yet.
        StreamRig.device();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        View mute = activity.findViewById(R.id.btn_mute);
        float before = mute.getAlpha();

        // No capture yet: nothing changes.
        click(activity, R.id.btn_mute);
        // A delta of 0 demands the exact alpha: the click left the button untouched.
        assertEquals(before, mute.getAlpha(), 0);

        StreamRig.surfaceCreated(activity.findViewById(R.id.self_surface));
        ShadowLooper.idleMainLooper();
        click(activity, R.id.btn_mute);
        // Once capture is running, each click toggles the alpha, first to 1.0 and then to 0.3.
        assertEquals(1.0f, mute.getAlpha(), 0);
        click(activity, R.id.btn_mute);
        assertEquals(0.3f, mute.getAlpha(), 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void flipSwitchesBetweenBackAndFrontCamera() throws Exception {
        // Camera 1 faces front, and launchPreview adds back camera 0; with both present, the flip
        // button is shown.
        StreamRig.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        ActivityController<MainActivity> controller = launchPreview();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_flip).getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Each click opens the other camera, going 0 → 1 → 0.
        click(activity, R.id.btn_flip);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(activity, R.id.btn_flip);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        controller.pause().stop().destroy();
    }

    @Test
    public void capturedAudioShowsOnTheLevelMeter() throws Exception {
        // The microphone hears a square wave at a tenth of full scale (-20 dBFS).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Fills the buffer with 16-bit little-endian samples, low byte first, whose sign
                // changes every sample. It always returns the full size asked for.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    // 3277 / 32768 ≈ 0.1, and 20·log10(0.1) = −20 dBFS.
                    short sample = (short) ((i / 2) % 2 == 0 ? 3277 : -3277);
                    data[i] = (byte) sample;
                    data[i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
        ActivityController<MainActivity> controller = launchPreview();
        AudioLevelMeter meter = controller.get().findViewById(R.id.audio_level_meter);
        // Held in an array so the anonymous Canvas can write to it. It starts as NaN, and NaN <
        // h/2 is false, so waitFor keeps going until a bar has been drawn.
        float[] barTop = {Float.NaN};
        // Records the top edge of the last rectangle the meter draws and draws nothing.
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                barTop[0] = top;
            }
        };

        // -20 dBFS on the -60..0 scale: the bar fills the lower two thirds.
        waitFor(() -> {
            meter.draw(canvas);
            // The bar counts as risen once its top is above the middle of the meter.
            return barTop[0] < meter.getHeight() / 2f;
        });
        // −20 on a −60..0 scale is (−20 + 60) / 60 = 2/3 full, so the top lies at height/3, within
        // one pixel.
        assertEquals(meter.getHeight() / 3f, barTop[0], 1);
        controller.pause().stop().destroy();
    }

    @Test
    public void verifyResolutionKeepsWhatTheEncoderTakes() {
        // Registers an HEVC encoder taking up to 1920x1080.
        StreamRig.device();
        Streamer.Size landscape = new Streamer.Size(1280, 720);
        // 1280x720 fits within the encoder's limits, so it comes back unchanged.
        assertEquals(landscape, SettingsUtils.verifyResolution(MediaFormat.MIMETYPE_VIDEO_HEVC, landscape));

        // Too tall: the largest size of the same shape the encoder takes.
        Streamer.Size size = SettingsUtils.verifyResolution(MediaFormat.MIMETYPE_VIDEO_HEVC, new Streamer.Size(720, 1280));
        // 720x1280 is taller than the encoder allows, so the result is scaled to a height between
        // 1061 and 1080 while keeping the 720/1280 ratio to within 0.01.
        assertTrue(size.height <= 1080 && size.height > 1060);
        assertEquals(720.0 / 1280, size.getRatio(), 0.01);
    }
}
