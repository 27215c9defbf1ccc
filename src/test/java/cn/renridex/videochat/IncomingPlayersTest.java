/*
 * Runs MainActivity in a 960x540dp landscape configuration whose SurfaceViews return a drawable
 * surface, so incoming SRT connections stored through StreamRig can be played into the activity's
 * slots. The first test points two connections at local listening sockets. It follows playback,
 * reconnection after a dropped socket, replacement of a failed player and the mute button. The
 * second test checks that a repeated connection list stops and replaces the old players, and that
 * clicking a small slot swaps it into the big one. The third builds a Player without a context and
 * checks the configs it derives.
 */
package cn.renridex.videochat;

import static cn.renridex.videochat.StreamRig.incoming;
import static cn.renridex.videochat.StreamRig.launch;
import static cn.renridex.videochat.StreamRig.listen;
import static cn.renridex.videochat.StreamRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.videochat.entity.IncomingConnection;
import cn.renridex.videochat.viewmodel.ConnectionViewModel;

import com.dorsara.libsldp.SldpPlayer;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Incoming playback and swapping views, through MainActivity, plus Player's config rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land", shadows = IncomingPlayersTest.SurfaceViewWithSurface.class)
public class IncomingPlayersTest {

    /**
     * A SurfaceView whose holder hands out a surface, as a device's does (Robolectric's gives
     * none); its buffers are 640x480.
     */
    @Implements(SurfaceView.class)
    public static class SurfaceViewWithSurface extends ShadowSurfaceView {
        /**
         * One holder per shadow instance, so getHolder and getFakeSurfaceHolder hand out the same
         * object.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private Surface surface;

            @Override
            public Surface getSurface() {
                // Created on first request and then kept, so every caller shares one Surface.
                if (surface == null) {
                    surface = new Surface(new SurfaceTexture(0)) {
                        @Override
                        public Canvas lockCanvas(Rect dirty) {
                            // Each lock returns a canvas on a fresh 640x480 bitmap, so drawing
                            // goes nowhere, and posting is a no-op.
                            return new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
                        }

                        @Override
                        public void unlockCanvasAndPost(Canvas canvas) {
                        }
                    };
                }
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /**
     * Hands the stored connections to the activity as the connection list does after a reply.
     */
    private static void showStored(MainActivity activity) {
        // The value posted is the whole Connection box. Idling the main looper lets the activity's
        // observer run before the test continues.
        new ViewModelProvider(activity).get(ConnectionViewModel.class).connections
                .setValue(ObjectBox.get().boxFor(cn.renridex.videochat.entity.Connection.class));
        ShadowLooper.idleMainLooper();
    }

    private static int drawableOf(MainActivity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from, as recorded by
        // Robolectric's shadow.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void incomingStreamsPlayInTheirSlots() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // listen(0) binds free ports. Both sockets close before the activity is torn down below.
        try (ServerSocket big = listen(0); ServerSocket small = listen(0)) {
            incoming("srt://localhost:" + big.getLocalPort(), SldpPlayer.MODE.AUDIO_VIDEO.ordinal());
            incoming("srt://localhost:" + small.getLocalPort(), SldpPlayer.MODE.AUDIO_VIDEO.ordinal());
            showStored(activity);
            for (int frame : new int[]{R.id.big_frame, R.id.small_frame_1}) {
                ViewGroup layout = activity.findViewById(frame);
                // The frame's last child is handed to StreamRig.surfaceCreated as the player's
                // SurfaceView, so playback has a surface.
                StreamRig.surfaceCreated((SurfaceView) layout.getChildAt(layout.getChildCount() - 1));
            }

            // Slot 0 plays: the frame takes the video's 4:3 shape and the online box goes.
            waitFor(() -> StreamingTest.heightIn1000(activity.findViewById(R.id.big_frame)) == 750);
            assertEquals(View.GONE, activity.findViewById(R.id.big_online).getVisibility());

            // Slot 1's sender drops the first connection: the player connects again and plays.
            StreamRig.accept(small).close();
            // The second accept takes the player's reconnection; the socket stays open while the
            // test waits for the slot's online box to go.
            try (Socket again = StreamRig.accept(small)) {
                waitFor(() -> activity.findViewById(R.id.small_online_1).getVisibility() == View.GONE);
            }

            // Slot 0's stream fails with no data: a new player takes over.
            Player player = ReflectionHelpers.<List<Player>>getField(activity, "streamPlayers").get(0);
            SldpPlayer failed = player.mPlayer;
            SldpPlayer.PlayerListener listener = ReflectionHelpers.getField(failed, "mListener");
            listener.onPlaybackStateChanged(SldpPlayer.PLAYBACK_STATE.FAILED, SldpPlayer.STATUS.NO_DATA, "");
            assertTrue(player.isInited());
            assertNotSame(failed, player.mPlayer);

            // Slot 1 starts muted; its button turns the sound on.
            assertEquals(R.drawable.btn_volume_on, drawableOf(activity, R.id.btn_volume_switch_1));
            activity.findViewById(R.id.btn_volume_switch_1).performClick();
            assertEquals(R.drawable.btn_volume_off, drawableOf(activity, R.id.btn_volume_switch_1));
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void clickOnASmallSlotMovesItIntoTheBigOne() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        try (ServerSocket server = listen(0)) {
            // Both stored connections point at the same listening socket and use audio-only mode.
            incoming("srt://localhost:" + server.getLocalPort(), SldpPlayer.MODE.AUDIO_ONLY.ordinal());
            incoming("srt://localhost:" + server.getLocalPort(), SldpPlayer.MODE.AUDIO_ONLY.ordinal());
            showStored(activity);
            // Copied so the first players are kept even if the activity refills the same list.
            List<Player> first = new ArrayList<>(ReflectionHelpers.getField(activity, "streamPlayers"));
            // The list comes again: its players replace the first ones, which stop.
            showStored(activity);
            List<Player> now = ReflectionHelpers.getField(activity, "streamPlayers");
            assertEquals(2, now.size());
            assertFalse(first.get(0).isInited() || first.get(1).isInited());
            View big = activity.findViewById(R.id.big_player);
            View small = activity.findViewById(R.id.small_player_1);

            // A slot with no stream stays where it is.
            activity.findViewById(R.id.small_player_3).performClick();
            assertEquals("3", activity.findViewById(R.id.small_player_3).getTag());

            small.performClick();
            // The clicked view takes the big slot's constraints, from the parent's top-left to the
            // 50% vertical and 66% horizontal guidelines; the big view moves below the 66% line
            // and ends at the 25% line.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) small.getLayoutParams();
            assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.topToTop);
            assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.leftToLeft);
            assertEquals(R.id.guideline_vertical_50, params.rightToLeft);
            assertEquals(R.id.guideline_horizontal_66, params.bottomToTop);
            params = (ConstraintLayout.LayoutParams) big.getLayoutParams();
            assertEquals(R.id.guideline_horizontal_66, params.topToTop);
            assertEquals(R.id.guideline_vertical_25, params.rightToRight);

            // The slots swap tags and clickability, and the big slot's player is the one heard.
            assertEquals("1", big.getTag());
            assertTrue(big.hasOnClickListeners());
            assertFalse(small.hasOnClickListeners());
            assertEquals(R.drawable.btn_volume_on, drawableOf(activity, R.id.btn_volume_switch));
            assertEquals(R.drawable.btn_volume_off, drawableOf(activity, R.id.btn_volume_switch_1));
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void playerConfigFollowsTheConnection() {
        Context context = RuntimeEnvironment.getApplication();
        IncomingConnection connection = new IncomingConnection();
        connection.url = "srt://[::1]:9000";
        connection.bitrate = 2000;
        // The mode is stored as the SldpPlayer.MODE ordinal and read back as the enum.
        connection.mode = SldpPlayer.MODE.AUDIO_ONLY.ordinal();
        // No context: the constructor leaves the config to createConfig.
        Player player = new Player(null, 0, new AspectFrameLayout(context), connection,
                new AppCompatImageView(context), new LinearLayout(context));

        // Bitrate 2000 gives preferredBitrate 3000, and the [::1] host is written out in full
        // expanded IPv6 form.
        player.createConfig();
        assertEquals(3000, player.mSldpConfig.preferredBitrate);
        assertEquals(SldpPlayer.MODE.AUDIO_ONLY, player.mPlayerConfig.mode);
        assertEquals("0000:0000:0000:0000:0000:0000:0000:0001", player.mSrtConfig.host);
        assertEquals(9000, player.mSrtConfig.port);

        // A url without a port yields -1, which is what java.net.URI reports for a missing port; a
        // host name is kept as written, and bitrate 0 stays 0.
        connection.url = "srt://localhost";
        connection.bitrate = 0;
        connection.mode = SldpPlayer.MODE.AUDIO_VIDEO.ordinal();
        player.createConfig();
        assertEquals(0, player.mSldpConfig.preferredBitrate);
        assertEquals(SldpPlayer.MODE.AUDIO_VIDEO, player.mPlayerConfig.mode);
        assertEquals("localhost", player.mSrtConfig.host);
        assertEquals(-1, player.mSrtConfig.port);
    }
}
