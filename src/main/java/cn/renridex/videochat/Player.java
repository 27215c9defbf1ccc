/*
 * Plays one incoming stream with SldpPlayer inside an aspect-ratio layout. The constructor builds
 * player, SLDP and SRT configs from the IncomingConnection. For audio-only mode it creates the
 * player at once; otherwise it adds a SurfaceView whose surfaceCreated creates the player and
 * whose surfaceDestroyed releases it. Listener events, delivered through the main-looper Handler,
 * toggle the online view, resize the layout on video updates and release and recreate the player
 * on most disconnects and on NO_DATA. mPlayer and mConnectionId are the shared state: -1 means no
 * live connection, and createPlayer does nothing while mPlayer is non-null.
 */
package cn.renridex.videochat;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GestureDetectorCompat;

import cn.renridex.videochat.entity.IncomingConnection;
import cn.renridex.videochat.ui.AudioLevelMeter;
import cn.renridex.videochat.util.SettingsUtils;

import com.dorsara.libsldp.PlayerConfig;
import com.dorsara.libsldp.SldpConfig;
import com.dorsara.libsldp.SldpPlayer;
import com.dorsara.libsldp.SrtConfig;

import inet.ipaddr.HostName;
import inet.ipaddr.IPAddress;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Player {
    final String TAG = "Player";
    Context context;
    AspectFrameLayout mLayout;
    Boolean isMuted = true;
    Toast mToast;
    SldpPlayer mPlayer;
    Handler mHandler;
    IncomingConnection incomingConnection;
    /**
     * Every SurfaceView made by createPlaybackSurface is added here as well as to mLayout.
     */
    List<SurfaceView> mPlaybackViews = new ArrayList<>();
    SldpConfig mSldpConfig;
    String mUri;
    PlayerConfig mPlayerConfig;
    SrtConfig mSrtConfig;
    /**
     * Id returned by createStream. It is -1 after a failed create or a release, and listener
     * events carrying any other instance id are dropped.
     */
    int mConnectionId;
    /**
     * Mute flag read by createPlayer, the volume button, setMute and getIsMuted; muting means
     * volume 0.
     */
    boolean isMute = false;
    AppCompatImageView btnVolumeSwtich;
    AudioLevelMeter audioLevelMeter;
    SurfaceView mPlaybackView;
    Surface mPlaybackSurface;
    LinearLayout online;
    Callback callback;
    GestureDetectorCompat mDetector;

    public Player(Context context, int order, AspectFrameLayout mLayout, IncomingConnection incomingConnection, AppCompatImageView btnVolumeSwtich, LinearLayout online) {
        Log.e(TAG, "player:" + incomingConnection.streamid);
        this.context = context;
        this.mLayout = mLayout;
        this.online = online;
        this.incomingConnection = incomingConnection;
        this.btnVolumeSwtich = btnVolumeSwtich;
        // Players with order above 0 start muted, so by default only the first one is audible. The
        // button image is set only in this branch.
        if (order > 0) {
            isMute = true;
            updateVolumeSwitchButton(btnVolumeSwtich, isMute);
        }
        mHandler = new Handler(Looper.getMainLooper());
        // With a null context nothing is configured, so any later createPlayer stops at the "No
        // stream config" check.
        if (context != null) {
            createConfig();
            // mode holds an SldpPlayer.MODE ordinal; audio-only needs no surface, so the player
            // can start immediately.
            if (incomingConnection.mode == SldpPlayer.MODE.AUDIO_ONLY.ordinal()) {
                createPlayer();
            } else {
                createPlaybackSurface();
            }
        }
        // Clicks before a player exists change nothing, not even isMute.
        this.btnVolumeSwtich.setOnClickListener((view) -> {
            if (null != mPlayer) {
                isMute = !isMute;
                mPlayer.setVolume(isMute ? 0.0f : 1.0f);
                updateVolumeSwitchButton(btnVolumeSwtich, isMute);
            }
        });
    }

    /**
     * Each call replaces all three configs, then copies the connection's settings into them.
     */
    void createConfig() {
        System.out.println(mPlayerConfig);
        mPlayerConfig = new PlayerConfig();
        mSldpConfig = new SldpConfig();
        mSrtConfig = new SrtConfig();
        if (null != incomingConnection) {
            mPlayerConfig.bufferingMs = incomingConnection.buffering;
            mUri = incomingConnection.url;
            mPlayerConfig.disableMediaSyncApi = true;
            // mode must be a valid MODE ordinal; values()[...] throws otherwise.
            mPlayerConfig.mode = SldpPlayer.MODE.values()[incomingConnection.mode];
            mSldpConfig.uri = incomingConnection.url;
            mSldpConfig.offsetMs = incomingConnection.offset;
            mSldpConfig.steady = incomingConnection.steady_enabled;
            mSldpConfig.preferredBitrate = incomingConnection.bitrate;
            // A positive bitrate is raised by 1000, e.g. 2000000 becomes 2001000; zero or negative
            // is passed unchanged. Bitrate choice stays manual.
            if (mSldpConfig.preferredBitrate > 0)
                mSldpConfig.preferredBitrate += 1000;
            mSldpConfig.abrMode = SldpPlayer.ABR_MODE.MANUAL;
            // SRT host and port come from the same url as the SLDP uri.
            setSrtHost(mUri);
            mSrtConfig.pbkeylen = incomingConnection.pbkeylen;
            mSrtConfig.passphrase = incomingConnection.passphrase;
            mSrtConfig.latency = incomingConnection.latency;
            mSrtConfig.maxbw = incomingConnection.maxbw;
            mSrtConfig.streamid = incomingConnection.streamid;
            mSrtConfig.connectMode = incomingConnection.srtMode;
            System.out.println("srt_mode:" + incomingConnection.srtMode);
        }
    }

    /**
     * An IPv6 literal host is written in its full expanded form; other hosts are kept as given. A
     * URL that fails to parse leaves host and port untouched, and a URL without a port gives -1
     * from getPort.
     */
    void setSrtHost(String url) {
        try {
            URI uri = new URI(url);
            IPAddress ip = new HostName(uri.getHost()).asAddress();
            if ((ip != null) && ip.isIPv6())
                mSrtConfig.host = ip.toFullString();
            else
                mSrtConfig.host = uri.getHost();
            mSrtConfig.port = uri.getPort();
        } catch (URISyntaxException ignore) {
        }
    }


    /**
     * Creating the player waits for surfaceCreated because createPlayer refuses video modes until
     * mPlaybackSurface is set.
     */
    void createPlaybackSurface() {
        mPlaybackView = new SurfaceView(context);
        mPlaybackView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v(TAG, "surfaceCreated");
                mPlaybackSurface = mPlaybackView.getHolder().getSurface();
                createPlayer();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v(TAG, "surfaceChanged " + width + "x" + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(TAG, "surfaceDestroyed");
                // Clearing the surface first means any later createPlayer, such as a retry, stops
                // at the "No playback surface" check instead of using a destroyed surface.
                mPlaybackSurface = null;
                Log.e(TAG, "releasePlayer.2");
                releasePlayer();
            }
        });
        mPlaybackViews.add(mPlaybackView);
        mLayout.addView(mPlaybackView);
    }

    /**
     * Each early return leaves mPlayer null and fires no callback; only a full pass creates a
     * stream.
     */
    public void createPlayer() {
        Log.e(TAG, "createPlayer - " + isInited());
        if (null != mPlayer) {
            Log.e(TAG, "Already have player instance ");
            return;
        }
        if ((null == mUri) || (null == mPlayerConfig) || (null == mSldpConfig) || (null == mSrtConfig)) {
            Log.e(TAG, "No stream config");
            return;
        }
        String scheme = Uri.parse(mUri).getScheme();
        if (null == scheme) {
            Log.e(TAG, "No scheme found");
            return;
        }
        if ((incomingConnection.mode != SldpPlayer.MODE.AUDIO_ONLY.ordinal()) && (null == mPlaybackSurface)) {
            Log.e(TAG, "No playback surface");
            return;
        }
        mPlayer = new SldpPlayer();
        // Volume is set before createStream, so a muted player starts its stream silent.
        if (isMute) {
            mPlayer.setVolume(0.0f);
        }
        mPlayer.setListener(new SldpPlayer.PlayerListener() {
            @Override
            public Handler getHandler() {
                return mHandler;
            }

            @Override
            public void onConnectionStateChanged(int instance, SldpPlayer.CONNECTION_STATE state, SldpPlayer.STATUS status, JSONObject reason) {
                // Events from an older or released connection are ignored.
                if (mConnectionId != instance) {
                    return;
                }
                if (state == SldpPlayer.CONNECTION_STATE.DISCONNECTED) {
                    // Shows the online view while the connection is down or being retried.
                    setOnline(true);
                    boolean retry = false;
                    // Handshake and auth failures end without retry. CONN_FAIL and every other
                    // status, through the default that falls into CONN_FAIL, retry immediately.
                    switch (status) {
                        case HANDSHAKE_FAIL:
                            break;
                        case AUTH_FAIL:
                            break;
                        default:
                        case CONN_FAIL:
                            retry = true;
                            break;
                    }
                    Log.e(TAG, "releasePlayer.1");
                    // Release must come first: createPlayer returns early while mPlayer is
                    // non-null.
                    releasePlayer();
                    if (retry) {
                        createPlayer();
                    }
                }
            }

            @Override
            public void onPlaybackStateChanged(SldpPlayer.PLAYBACK_STATE state, SldpPlayer.STATUS status, String message) {
                // mConnectionId is -1 after a release or a failed createStream, so playback events
                // then are skipped.
                if (mConnectionId == -1) {
                    // it might be intermediate state
                    return;
                }
                switch (state) {
                    case BUFFERING:
                        // Buffering reported with STEADY_UNSUPPORTED does not show the online
                        // view.
                        if (status != SldpPlayer.STATUS.STEADY_UNSUPPORTED) {
                            setOnline(true);
                        }
                        break;
                    case PLAYING:
                        setOnline(false);
                        break;
                    case UPDATING_VIDEO:
                        updatePlayerRatio();
                        break;
                    case FAILED:
                        if (status == SldpPlayer.STATUS.CODEC_ERROR) {
                            if ((null != message) && !message.isEmpty()) {
                                Log.e(TAG, message);
                            }
                        } else if (status == SldpPlayer.STATUS.NO_DATA) {
                            releasePlayer();
                            createPlayer();
                        }
                        break;
                    default:
                }
            }

            @Override
            public void onIcyMeta(int instance, byte[] data) {
                // UTF-8 is a charset every Java platform must support, so the catch is not reached
                // in practice.
                try {
                    String meta = new String(data, "UTF-8").trim();
                    Log.v(TAG, meta);
                }catch (UnsupportedEncodingException ignored){}
            }

            @Override
            public void onRtmpMeta(int instance, JSONObject meta) {
                Log.v(TAG, meta.toString());
            }
        });
        // All format and frame hooks are empty, so nothing here inspects raw media.
        mPlayer.setCallback(new SldpPlayer.StreamCallback() {
            @Override
            public Handler getHandler() {
                return mHandler;
            }

            @Override
            public void onVideoFormat(int instance, String mime, int profile, byte[] sps, byte[] pps, byte[] vps, byte[] extraData) {
            }

            @Override
            public void onVideoFrame(int instance, long timestampUs, int flags, byte[] bytes, boolean eos) {
            }

            @Override
            public void onAudioFormat(int instance, String mime, int sampleRate, byte[] csd) {
            }

            @Override
            public void onAudioFrame(int instance, long timestampUs, byte[] bytes) {

            }
        });
        if (incomingConnection.mode != SldpPlayer.MODE.AUDIO_ONLY.ordinal()) {
            mPlayer.setSurface(mPlaybackSurface);
        }
        // The scheme picks the config: SRT uses mSrtConfig from setSrtHost, SLDP uses mSldpConfig,
        // and any other scheme passes the raw URI string.
        if (SettingsUtils.UriResult.isSrt(scheme)) {
            mConnectionId = mPlayer.createStream(mPlayerConfig, mSrtConfig);
        } else if (SettingsUtils.UriResult.isSldp(scheme)) {
            mConnectionId = mPlayer.createStream(mPlayerConfig, mSldpConfig);
        } else {
            mConnectionId = mPlayer.createStream(mPlayerConfig, mUri);
        }
        // Fires on every creation attempt, retries included. On -1 mPlayer stays set, so no new
        // attempt runs until releasePlayer.
        if (null != callback) {
            if (-1 == mConnectionId) {
                callback.createPlayerFail();
            } else {
                callback.createPlayerSuccess();
            }
        }
    }


    /**
     * Safe to call repeatedly. The connection is released before the player, and mConnectionId is
     * reset so stale events are ignored.
     */
    public void releasePlayer() {
        Log.e(TAG, "releasePlayer enter");
        if (null != mPlayer) {
            if (mConnectionId != -1) {
                Log.e(TAG, "releaseConnection " + mConnectionId);
                mPlayer.releaseConnection(mConnectionId);
                mConnectionId = -1;
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Reached only from UPDATING_VIDEO, where mPlayer is set. A null size leaves the layout ratio
     * unchanged.
     */
    void updatePlayerRatio() {
        System.out.println("updatePlayerRatio 1");
        SldpPlayer.Size size = mPlayer.getSize();
        if (null == size) {
            return;
        }
        System.out.println("updatePlayerRatio 2");
        mLayout.setAspectRatio(size.getRatio());
        Log.d(TAG, "video: " + size.toString());
    }

    /**
     * Without a player, returns false and does not record the value, so a mute requested before
     * creation is lost.
     */
    public Boolean setMute(Boolean value) {
        if (!isInited()) {
            return false;
        }
        isMute = value;
        mPlayer.setVolume(isMute ? 0.0f : 1.0f);
        updateVolumeSwitchButton(btnVolumeSwtich, isMute);
        return true;
    }

    /**
     * Reports isMute, the flag the button and setMute change.
     */
    public Boolean getIsMuted() {
        return isMute;
    }

    public boolean isInited() {
        return mPlayer != null;
    }

    /**
     * Changes the volume only; isMute and the button image stay as they were.
     */
    public void setVolume(float value) {
        System.out.println("setVolume " + (mPlayer != null));
        if (null != mPlayer) {
            System.out.println("222");
            mPlayer.setVolume(value);
        }
    }

    public void setAudioLevelMeter(AudioLevelMeter audioLevelMeter) {
        this.audioLevelMeter = audioLevelMeter;
    }

    /**
     * Cancelling the previous toast keeps at most one toast from this player on screen.
     */
    void showToast(int resId) {
        if (null != mToast) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        mToast.show();
    }

    void showToast(String msg) {
        if (null != mToast) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        mToast.show();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A muted player shows btn_volume_on and an unmuted one btn_volume_off.
     */
    protected void updateVolumeSwitchButton(AppCompatImageView btn, boolean mute) {
        if (mute) {
            btn.setImageResource(R.drawable.btn_volume_on);
        } else {
            btn.setImageResource(R.drawable.btn_volume_off);

        }
    }

    /**
     * Visible while buffering or reconnecting, gone once playing.
     */
    void setOnline(boolean enable) {
        online.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Notified after each createStream attempt in createPlayer, with success or failure decided by
     * the connection id.
     */
    public interface Callback {
        void createPlayerSuccess();

        void createPlayerFail();
    }
}
