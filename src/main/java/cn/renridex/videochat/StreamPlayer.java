/*
 * Plays one incoming stream into a SurfaceView that it creates and adds to the given
 * AspectFrameLayout, using an SldpPlayer. Control starts in the surface callback: surfaceCreated
 * stores the Surface and calls createPlayer, which builds the player and opens an SRT or URL-based
 * stream, and surfaceDestroyed clears the Surface and calls releasePlayer. A DISCONNECTED
 * connection with a retryable status releases the player and schedules a new createPlayer after a
 * delay. A FAILED playback with NO_DATA recreates the player at once. mPlayer, mConnectionId and
 * mPlayerTryCount are shared by these paths, and createPlayer does nothing while mPlayer is set or
 * mSurface is null.
 */
package cn.renridex.videochat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.widget.AppCompatImageView;

import cn.renridex.videochat.entity.IncomingConnection;

import com.dorsara.libsldp.PlayerConfig;
import com.dorsara.libsldp.SldpPlayer;
import com.dorsara.libsldp.SrtConfig;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class StreamPlayer {

    private static final String TAG = "StreamPlayer";
    /**
     * The retry timer posts createPlayer onto this main-looper handler, so player re-creation runs
     * on the main thread; both getHandler methods also hand it to the player.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    SldpPlayer mPlayer;
    /**
     * Id returned by createStream, with -1 meaning no open connection; the state listeners use it
     * to drop events that are not for the current connection.
     */
    int mConnectionId = -1;
    private Timer mPlayerRetryTimer;
    /**
     * -1 after releasePlayer, 0 after a player is created, then one more for each retry.
     */
    private int mPlayerTryCount = -1;
    private boolean isMute = false;
    private Surface mSurface;
    /**
     * Delay in milliseconds before a retry. With at most 300 retries, waiting alone can add up to
     * 300 × 5 s = 1500 s, or 25 minutes.
     */
    private static final int RETRY_TIMEOUT = 5 * 1000;
    private static final int MAX_RETRY_COUNT = 300;

    private Context context;
    private IncomingConnection incomingConnection;
    private AspectFrameLayout frameLayout;
    private SurfaceView surfaceView;
    private SurfaceHolder mHolder;
    private AppCompatImageView btnVolumeSwtich;

    /**
     * Playback does not start here; it begins when the view built by createSurface reports its
     * surface.
     */
    public StreamPlayer(Context context,IncomingConnection incomingConnection,AspectFrameLayout frameLayout,SurfaceView surfaceView,AppCompatImageView btnVolumeSwtich){
        System.out.println("StreamPlayer."+incomingConnection.streamid);
        System.out.println(surfaceView);
        this.context = context;
        this.incomingConnection = incomingConnection;
        this.frameLayout = frameLayout;
        this.surfaceView = surfaceView;
        this.btnVolumeSwtich = btnVolumeSwtich;
        createSurface();
    }

    private void createSurface(){
        // The holder callback is added before the view is attached, so surfaceCreated is not
        // missed when the layout creates the surface.
        surfaceView = new SurfaceView(this.context);
        surfaceView.getHolder().addCallback(mPreviewHolderCallback);
        frameLayout.addView(surfaceView);
    }


    // Start playback of the incoming SRT or RTMP stream
    private void createPlayer() {
        System.out.println("createPlayer");
        if (mPlayer != null) {
            Log.e(TAG, "Already have player instance");
            return;
        }
        if (mSurface == null) {
            Log.e(TAG, "No playback surface");
            return;
        }
        // Mute state survives a player restart because isMute is a field, not per player, and each
        // new player is set to it.
        btnVolumeSwtich.setOnClickListener(view -> {
            // Taps made while no player exists, such as between release and re-creation, are
            // ignored and leave isMute unchanged.
            if (mPlayer != null) {
                isMute = !isMute;
                mPlayer.setVolume(isMute ? 0.0f : 1.0f);

                updateVolumeSwitchButton(btnVolumeSwtich, isMute);
            }
        });
        mPlayer = new SldpPlayer();
        mPlayer.setVolume(isMute ? 0.0f : 1.0f);
        mPlayer.setListener(mListener);
        mPlayer.setCallback(mCallback);
        mPlayer.setSurface(mSurface);
        mPlayer.setSurface(surfaceView.getHolder().getSurface());
        // The count restarts at 0 for every new player; the retry path then overwrites it with the
        // carried-over count plus one after this call returns.
        mPlayerTryCount = 0;
        System.out.println("startPlayback:"+this.incomingConnection.url+" "+this.incomingConnection.streamid);
        // For an srt URL the host and port come from this parse, and getPort gives -1 when the URL
        // names no port.
        Uri uri = Uri.parse(this.incomingConnection.url);
        String urlScheme = uri.getScheme();
        PlayerConfig playerConfig = new PlayerConfig();
        // The player buffers 500 ms; the SRT branch also sets a 1000 ms latency.
        playerConfig.bufferingMs = 500;
        if ("srt".equalsIgnoreCase(urlScheme)) {
            SrtConfig srtConfig = new SrtConfig();
            srtConfig.host = uri.getHost();
            srtConfig.port = uri.getPort();
            srtConfig.latency = 1000;
            srtConfig.streamid = this.incomingConnection.streamid;
            System.out.println(playerConfig);
            System.out.println(srtConfig);
            mConnectionId = mPlayer.createStream(playerConfig, srtConfig);
            System.out.println("mConnectionId:::"+mConnectionId);
        } else if ("sldp".equals(urlScheme) || "sldps".equals(urlScheme)) {
            // SLDP streams are not started here
        } else {
            System.out.println("rtmp");
            System.out.println(playerConfig);
            // Any scheme other than srt, sldp or sldps, including a null scheme, reaches this
            // branch, and the whole url is passed to createStream.
            mConnectionId = mPlayer.createStream(playerConfig, this.incomingConnection.url);
        }
    }

    /**
     * Stops a pending retry timer, closes the open connection, then releases and drops the player.
     * Each step checks for null or -1, so a second call only resets the count.
     */
    public void releasePlayer() {
        mPlayerTryCount = -1;
        if (mPlayerRetryTimer != null) {
            mPlayerRetryTimer.cancel();
            mPlayerRetryTimer = null;
        }

        if (mPlayer != null) {
            if (mConnectionId != -1) {
                Log.d(TAG, "releaseConnection " + mConnectionId);
                mPlayer.releaseConnection(mConnectionId);
                mConnectionId = -1;
            }
            mPlayer.release();
            mPlayer = null;
        }
    }


    /**
     * Only getHandler returns a value here; the format and frame callbacks are empty.
     */
    private final SldpPlayer.StreamCallback mCallback = new SldpPlayer.StreamCallback() {
        @Override
        public Handler getHandler() {
            return mHandler;
        }

        @Override
        public void onVideoFormat(final int connectionId, String mime, int profile
                , byte[] sps, byte[] pps, byte[] vps, byte[] extraData) {

        }

        @Override
        public void onVideoFrame(final int connectionId, long ts, int flags
                , byte[] data, boolean clamp) {

        }

        @Override
        public void onAudioFormat(final int connectionId, String mime, int sampleRate, byte[] extra) {

        }

        @Override
        public void onAudioFrame(final int connectionId, long ts, byte[] data) {

        }


    };

    /**
     * Handles video resizing and recovery after failures; the two metadata callbacks are empty.
     */
    private SldpPlayer.PlayerListener mListener = new SldpPlayer.PlayerListener() {
        @Override
        public Handler getHandler() {
            return mHandler;
        }

        @Override
        public void onRtmpMeta(final int connectionId, final JSONObject meta) {

        }

        @Override
        public void onIcyMeta(int connectionId, byte[] data) {

        }

        @Override
        public void onPlaybackStateChanged(SldpPlayer.PLAYBACK_STATE state, SldpPlayer.STATUS status
                , String details) {
            Log.d(TAG, "Player onPlaybackStateChanged " + String.format("%s %s %s", state.name(),
                    status.name(), details));
            // Playback state is ignored when no connection is open, such as after releasePlayer
            // has run.
            if (mConnectionId == -1) {
                return;
            }

            switch (state) {
                case CONNECTING:
                    // SldpPlayer is (re)connecting
                    break;

                case UPDATING_VIDEO:

                    // Video track known, now update video view ratio
                    SldpPlayer.Size videoSize = mPlayer.getSize();
                    if (videoSize == null) {
                        break;
                    }
                    double videoRatio = videoSize.getRatio();
                    frameLayout.setAspectRatio(videoRatio);

                    break;
                case BUFFERING:
                    if (status == SldpPlayer.STATUS.STEADY_UNSUPPORTED) {
                        Log.e(TAG, "BUFFERING.STEADY_UNSUPPORTED");
                    } else {
                        Log.e(TAG, "BUFFERING..");
                    }
                    break;
                case FAILED:
                    // Critical failure, restart the player when no data arrived
                    releasePlayer();
                    if (status == SldpPlayer.STATUS.CODEC_ERROR) {
                        break;
                    } else if (status == SldpPlayer.STATUS.NO_DATA) {
                        createPlayer();
                    }


                    break;
            }
        }

        @Override
        public void onConnectionStateChanged(int connectionId, SldpPlayer.CONNECTION_STATE state, SldpPlayer.STATUS status, JSONObject sourceDescription) {
            Log.d(TAG, "Player onConnectionStateChanged " + String.format("%d %s %s"
                    , connectionId, state.name(), status.name()));
            // Events for a different id are ignored. This covers events arriving after
            // releasePlayer, which sets mConnectionId to -1, unless the event's id is also -1.
            if (mConnectionId != connectionId) {
                // stale event
                return;
            }

            if (state == SldpPlayer.CONNECTION_STATE.DISCONNECTED) {
                boolean doRetry = false;
                // HANDSHAKE_FAIL and AUTH_FAIL stop without a retry; CONN_FAIL and every other
                // status retry.
                switch (status) {
                    case HANDSHAKE_FAIL:
                        break;
                    case AUTH_FAIL:

                        // this is not retry-able failure
                        break;
                    default:
                        // falls through to retry
                    case CONN_FAIL:

                        doRetry = true;
                        break;
                }
                // Release must come before createPlayer, which refuses to run while a player
                // exists. A retry waits RETRY_TIMEOUT, and the tries stop after MAX_RETRY_COUNT.
                int tryCount = mPlayerTryCount;
                releasePlayer();
                if (doRetry && tryCount < MAX_RETRY_COUNT) {
                    mPlayerRetryTimer = new Timer();
                    mPlayerRetryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A Timer runs its task on its own thread, so the work is posted to
                            // the main handler. If mSurface is null when this runs, createPlayer
                            // returns without a player, but the count is still set.
                            mHandler.post(() -> {
                                createPlayer();
                                mPlayerTryCount = tryCount + 1;
                            });
                        }
                    }, RETRY_TIMEOUT);
                }

            }
        }
    };

    private SurfaceHolder.Callback mPreviewHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.v(TAG, "surfaceCreated");
            // Storing the surface before the call lets createPlayer pass its null-surface check.
            mSurface = surfaceView.getHolder().getSurface();
            createPlayer();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.v(TAG, "surfaceChanged " + width + "x" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.v(TAG, "surfaceDestroyed");
            // Clearing mSurface keeps createPlayer from starting until a new surface is created,
            // and the player is released because its surface is going away.
            mSurface = null;
            releasePlayer();
        }
    };

    /**
     * Paints the holder's surface black. If lockCanvas fails or yields null, the exception is
     * swallowed and finally unlocks only a canvas that was actually obtained.
     */
    private void clearDraw() {
        Canvas canvas = null;
        try {
            canvas = mHolder.lockCanvas(null);
            canvas.drawColor(Color.BLACK);
        } catch (Exception e) {

        } finally {
            if (canvas != null) {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }


    /**
     * True only when an active network exists and reports itself connected; a null active network
     * gives false.
     */
    boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Picks the image from the flag: btn_volume_on while muted, btn_volume_off otherwise.
     */
    protected void updateVolumeSwitchButton(AppCompatImageView btnVolumeSwitch, boolean isMute) {
        if (isMute) {
            btnVolumeSwitch.setImageResource(R.drawable.btn_volume_on);
        } else {
            btnVolumeSwitch.setImageResource(R.drawable.btn_volume_off);
        }
    }

}
