// Stand-in for the playback SDK's SldpPlayer (network and decoder stack), which can't be had here.
// It moves no media: for each stream it tries a TCP connection to the stream's host and port and
// reports to the PlayerListener, on the listener's handler, what a player reports: connected,
// buffering, the video size (the size of the surface it draws a frame on) and playing; or, when
// nothing accepts, disconnected with CONN_FAIL.
package com.dorsara.libsldp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SldpPlayer {
    private static final String TAG = "SldpPlayer";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    // A failed connection is reported no sooner than this after the attempt began, as a network would.
    private static final int FAIL_DELAY_MS = 1000;

    // Connections store these as ordinals: audio+video first.
    public enum MODE {
        AUDIO_VIDEO, VIDEO_ONLY, AUDIO_ONLY
    }

    public enum ABR_MODE {
        MANUAL
    }

    public enum CONNECTION_STATE {
        CONNECTED, DISCONNECTED
    }

    public enum STATUS {
        SUCCESS, CONN_FAIL, AUTH_FAIL, HANDSHAKE_FAIL, STEADY_UNSUPPORTED, CODEC_ERROR, NO_DATA
    }

    public enum PLAYBACK_STATE {
        CONNECTING, BUFFERING, PLAYING, UPDATING_VIDEO, FAILED
    }

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public double getRatio() {
            return (double) width / height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /**
     * Every call comes on the handler returned by getHandler.
     */
    public interface PlayerListener {
        Handler getHandler();

        void onConnectionStateChanged(int connectionId, CONNECTION_STATE state, STATUS status, JSONObject info);

        void onPlaybackStateChanged(PLAYBACK_STATE state, STATUS status, String message);

        void onIcyMeta(int connectionId, byte[] data);

        void onRtmpMeta(int connectionId, JSONObject meta);
    }

    /**
     * Gets the stream's compressed frames; the stand-in receives none.
     */
    public interface StreamCallback {
        Handler getHandler();

        void onVideoFormat(int connectionId, String mime, int profile, byte[] sps, byte[] pps, byte[] vps, byte[] extraData);

        void onVideoFrame(int connectionId, long timestampUs, int flags, byte[] data, boolean eos);

        void onAudioFormat(int connectionId, String mime, int sampleRate, byte[] extraData);

        void onAudioFrame(int connectionId, long timestampUs, byte[] data);
    }

    private PlayerListener mListener;
    // kept, not used: no frames arrive and no sound plays
    private StreamCallback mCallback;
    private float mVolume = 1.0f;
    private volatile Surface mSurface;
    private volatile Size mSize;
    private final Map<Integer, Stream> mStreams = new HashMap<>();
    private int mNextConnectionId = 1;

    public void setListener(PlayerListener listener) {
        mListener = listener;
    }

    public void setCallback(StreamCallback callback) {
        mCallback = callback;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    /**
     * The video size, once UPDATING_VIDEO was reported; null before.
     */
    public Size getSize() {
        return mSize;
    }

    public int createStream(PlayerConfig config, SrtConfig srtConfig) {
        return open(config, srtConfig.host, srtConfig.port);
    }

    public int createStream(PlayerConfig config, SldpConfig sldpConfig) {
        return createStream(config, sldpConfig.uri);
    }

    /**
     * Host and port from the uri; without a port, the scheme's usual one (rtmp 1935, sldp 80,
     * rtmps and sldps 443).
     */
    public int createStream(PlayerConfig config, String uri) {
        try {
            URI u = new URI(uri);
            int port = u.getPort();
            if (port == -1 && u.getScheme() != null) {
                switch (u.getScheme().toLowerCase()) {
                    case "rtmp":
                        port = 1935;
                        break;
                    case "sldp":
                        port = 80;
                        break;
                    case "rtmps":
                    case "sldps":
                        port = 443;
                        break;
                }
            }
            return open(config, u.getHost(), port);
        } catch (URISyntaxException e) {
            return -1;
        }
    }

    private int open(PlayerConfig config, String host, int port) {
        if (mListener == null || host == null || port <= 0 || port > 65535) return -1;
        int id = mNextConnectionId++;
        Stream stream = new Stream(id, config, host, port, mListener);
        mStreams.put(id, stream);
        stream.start();
        return id;
    }

    public void releaseConnection(int connectionId) {
        Stream stream = mStreams.remove(connectionId);
        if (stream != null) {
            stream.close();
        }
    }

    public void release() {
        for (Stream stream : mStreams.values()) {
            stream.close();
        }
        mStreams.clear();
        mSurface = null;
    }

    /**
     * Draws a black frame on the surface and returns its size; null without a usable surface.
     */
    private Size drawFrame() {
        Surface surface = mSurface;
        if (surface == null) return null;
        try {
            Canvas canvas = surface.lockCanvas(null);
            try {
                canvas.drawColor(Color.BLACK);
                if (canvas.getWidth() > 0 && canvas.getHeight() > 0) {
                    return new Size(canvas.getWidth(), canvas.getHeight());
                }
                return null;
            } finally {
                surface.unlockCanvasAndPost(canvas);
            }
        } catch (IllegalArgumentException | IllegalStateException | Surface.OutOfResourcesException e) {
            Log.d(TAG, "surface: " + e);
            return null;
        }
    }

    /**
     * One stream: a TCP connection to host and port, held until released or dropped by the other
     * end. Its events are dropped once it is released.
     */
    private class Stream extends Thread {
        final int id;
        final PlayerConfig config;
        final String host;
        final int port;
        final PlayerListener listener;
        final Handler handler;
        final Socket socket = new Socket();
        // set and read on the handler's thread
        boolean closed;

        Stream(int id, PlayerConfig config, String host, int port, PlayerListener listener) {
            super("SldpPlayer-stream-" + id);
            this.id = id;
            this.config = config;
            this.host = host;
            this.port = port;
            this.listener = listener;
            this.handler = listener.getHandler();
        }

        @Override
        public void run() {
            long start = System.nanoTime();
            playback(PLAYBACK_STATE.CONNECTING);
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                Log.d(TAG, host + ":" + port + ": " + e);
                long left = FAIL_DELAY_MS - (System.nanoTime() - start) / 1_000_000;
                if (left > 0 && !pause(left)) return;
                connection(CONNECTION_STATE.DISCONNECTED, STATUS.CONN_FAIL);
                return;
            }
            connection(CONNECTION_STATE.CONNECTED, STATUS.SUCCESS);
            playback(PLAYBACK_STATE.BUFFERING);
            if (config.bufferingMs > 0 && !pause(config.bufferingMs)) return;
            if (config.mode != MODE.AUDIO_ONLY) {
                Size size = drawFrame();
                if (size != null) {
                    mSize = size;
                    playback(PLAYBACK_STATE.UPDATING_VIDEO);
                }
            }
            playback(PLAYBACK_STATE.PLAYING);
            try {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // the stand-in decodes nothing
                }
            } catch (IOException ignored) {
            }
            connection(CONNECTION_STATE.DISCONNECTED, STATUS.CONN_FAIL);
        }

        private boolean pause(long ms) {
            try {
                sleep(ms);
                return true;
            } catch (InterruptedException e) {
                return false;
            }
        }

        void connection(CONNECTION_STATE state, STATUS status) {
            handler.post(() -> {
                if (!closed) {
                    listener.onConnectionStateChanged(id, state, status, new JSONObject());
                }
            });
        }

        void playback(PLAYBACK_STATE state) {
            handler.post(() -> {
                if (!closed) {
                    listener.onPlaybackStateChanged(state, STATUS.SUCCESS, "");
                }
            });
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            interrupt();
        }
    }
}
