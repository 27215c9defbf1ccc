package cn.renridex.videochat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.lifecycle.ViewModelProvider;

import cn.renridex.videochat.entity.Connection;
import cn.renridex.videochat.entity.IncomingConnection;
import cn.renridex.videochat.viewmodel.ConnectionViewModel;

import com.blankj.utilcode.util.SPStaticUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for the streaming tests: permissions, cameras, an encoder, the backend's first
 * reply, surfaces created as the system would, and TCP listeners on this machine.
 */
final class StreamRig {

    private StreamRig() {
    }

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void addHevcEncoder(int maxWidth, int maxHeight) {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain;
        level.level = MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("encoder.hevc")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, maxWidth, maxHeight))
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .build())
                .build());
    }

    /**
     * Launches MainActivity and waits for the backend's answer to its connection request (no auth
     * code is stored, so a failure that empties the boxes); connections stored after it stay.
     */
    static ActivityController<MainActivity> launch() throws Exception {
        Backend.start();
        // SPStaticUtils keeps its preferences across tests in one sandbox
        SPStaticUtils.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ConnectionViewModel model = new ViewModelProvider(controller.get()).get(ConnectionViewModel.class);
        waitFor(() -> model.responseModel.getValue() != null);
        return controller;
    }

    /**
     * Camera and microphone allowed, a back camera and an HEVC encoder taking up to 1920x1080.
     */
    static void device() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addHevcEncoder(1920, 1080);
    }

    /**
     * device(), launch(), then the preview surface is created.
     */
    static ActivityController<MainActivity> launchPreview() throws Exception {
        device();
        ActivityController<MainActivity> controller = launch();
        surfaceCreated(controller.get().findViewById(R.id.self_surface));
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static void surfaceCreated(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    static Connection outgoing(String url) {
        Connection connection = new Connection();
        connection.name = "1号机";
        connection.url = url;
        connection.active = true;
        ObjectBox.get().boxFor(Connection.class).put(connection);
        return connection;
    }

    static IncomingConnection incoming(String url, int mode) {
        IncomingConnection connection = new IncomingConnection();
        connection.name = "2号机";
        connection.url = url;
        connection.mode = mode;
        connection.active = true;
        ObjectBox.get().boxFor(IncomingConnection.class).put(connection);
        return connection;
    }

    static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10_000);
        return server;
    }

    /**
     * The next connection to the server, running the main looper while none has come.
     */
    static Socket accept(ServerSocket server) throws Exception {
        server.setSoTimeout(100);
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            try {
                return server.accept();
            } catch (SocketTimeoutException e) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                assertTrue("timed out", System.currentTimeMillis() < end);
            }
        }
    }

    /**
     * A port nothing listens on.
     */
    static int closedPort() throws IOException {
        try (ServerSocket server = listen(0)) {
            return server.getLocalPort();
        }
    }

    /**
     * Runs the main looper, its clock moving 100 ms a round, until done or 30 s have passed.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
