// Stand-in for the streaming SDK's StreamerGL (camera, encoder and network stack), which can't be
// had here. It moves no media: it opens the active camera, records audio from
// android.media.AudioRecord for the AudioCallback, and for each connection tries a TCP connection
// to its host and port, reporting the states to the Listener on the listener's handler.
package com.dorsara.libstream;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StreamerGL extends Streamer {
    private static final String TAG = "StreamerGL";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    // A failed connection is reported no sooner than this after the attempt began, as a network would.
    private static final int FAIL_DELAY_MS = 1000;

    public enum ORIENTATIONS {
        LANDSCAPE, PORTRAIT
    }

    private final Listener mListener;
    private final Handler mHandler;
    private final VideoConfig mVideoConfig;
    private final AudioConfig mAudioConfig;
    private final ORIENTATIONS mVideoOrientation;
    private final List<String> mCameraIds;
    private final List<Size> mCameraSizes;
    private int mActiveCamera;
    private Camera mCamera;
    // kept, not applied: no frames are drawn or sent
    private Size mSurfaceSize;
    private boolean mFrontMirrorPreview = true;
    private boolean mFrontMirrorStream = true;
    private volatile boolean mSilence;
    private AudioThread mAudioThread;
    private final Map<Integer, Link> mLinks = new HashMap<>();
    private int mNextConnectionId = 1;

    StreamerGL(StreamerGLBuilder builder) {
        mListener = builder.mListener;
        mHandler = builder.mListener.getHandler();
        mVideoConfig = builder.mVideoConfig;
        mAudioConfig = builder.mAudioConfig;
        mVideoOrientation = builder.mVideoOrientation;
        mSurfaceSize = builder.mSurfaceSize;
        mCameraIds = new ArrayList<>(builder.mCameraIds);
        mCameraSizes = new ArrayList<>(builder.mCameraSizes);
        mActiveCamera = Math.max(0, mCameraIds.indexOf(builder.getCameraId()));
    }

    public void setSurfaceSize(Size size) {
        mSurfaceSize = size;
    }

    public String getVideoCodecType() {
        return mVideoConfig.type;
    }

    /**
     * The active camera's capture size, turned on its side for portrait video; null without a camera.
     */
    public Size getActiveCameraVideoSize() {
        if (mCameraSizes.isEmpty()) return null;
        Size size = mCameraSizes.get(mActiveCamera);
        if (mVideoOrientation == ORIENTATIONS.PORTRAIT) {
            return new Size(size.height, size.width);
        }
        return size;
    }

    public void setFrontMirror(boolean preview, boolean stream) {
        mFrontMirrorPreview = preview;
        mFrontMirrorStream = stream;
    }

    public void setSilence(boolean silence) {
        mSilence = silence;
    }

    public void startVideoCapture() {
        if (mCamera != null) return;
        mCamera = openCamera();
        postVideoState(mCamera != null ? CAPTURE_STATE.STARTED : CAPTURE_STATE.FAILED);
    }

    public void stopVideoCapture() {
        if (mCamera == null) return;
        mCamera.release();
        mCamera = null;
        postVideoState(CAPTURE_STATE.STOPPED);
    }

    /**
     * Moves to the next camera the builder was given; a running capture reopens on it.
     */
    public void flip() {
        if (mCameraIds.size() < 2) return;
        boolean capturing = mCamera != null;
        if (capturing) {
            mCamera.release();
            mCamera = null;
        }
        mActiveCamera = (mActiveCamera + 1) % mCameraIds.size();
        if (capturing) {
            mCamera = openCamera();
            if (mCamera == null) {
                postVideoState(CAPTURE_STATE.FAILED);
            }
        }
    }

    private Camera openCamera() {
        if (mCameraIds.isEmpty()) return null;
        try {
            return Camera.open(Integer.parseInt(mCameraIds.get(mActiveCamera)));
        } catch (RuntimeException e) {
            Log.e(TAG, "camera " + mCameraIds.get(mActiveCamera) + ": " + e);
            return null;
        }
    }

    public void startAudioCapture(AudioCallback callback) {
        if (mAudioThread != null) return;
        int channelMask = mAudioConfig.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int bufferSize = AudioRecord.getMinBufferSize(mAudioConfig.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            record = new AudioRecord(mAudioConfig.audioSource, mAudioConfig.sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "audio: " + e);
            postAudioState(CAPTURE_STATE.FAILED);
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            postAudioState(CAPTURE_STATE.FAILED);
            return;
        }
        record.startRecording();
        mAudioThread = new AudioThread(record, callback, bufferSize);
        mAudioThread.start();
        postAudioState(CAPTURE_STATE.STARTED);
    }

    public void stopAudioCapture() {
        if (mAudioThread == null) return;
        mAudioThread.finish();
        mAudioThread = null;
        postAudioState(CAPTURE_STATE.STOPPED);
    }

    /**
     * Nothing here records to a file (no call starts a recording), so there is nothing to stop.
     */
    public void stopRecord() {
    }

    /**
     * RTMP: host and port from the uri, 1935 (rtmps 443) when it names no port.
     */
    public int createConnection(ConnectionConfig config) {
        try {
            URI uri = new URI(config.uri);
            int port = uri.getPort();
            if (port == -1) {
                port = "rtmps".equalsIgnoreCase(uri.getScheme()) ? 443 : 1935;
            }
            return connect(uri.getHost(), port);
        } catch (URISyntaxException e) {
            return -1;
        }
    }

    public int createConnection(SrtConfig config) {
        return connect(config.host, config.port);
    }

    public int createConnection(RistConfig config) {
        try {
            URI uri = new URI(config.uri);
            return connect(uri.getHost(), uri.getPort());
        } catch (URISyntaxException e) {
            return -1;
        }
    }

    private int connect(String host, int port) {
        if (host == null || port <= 0 || port > 65535) return -1;
        int id = mNextConnectionId++;
        Link link = new Link(id, host, port);
        mLinks.put(id, link);
        link.start();
        return id;
    }

    public void releaseConnection(int id) {
        Link link = mLinks.remove(id);
        if (link != null) {
            link.close();
        }
    }

    public void release() {
        for (Link link : mLinks.values()) {
            link.close();
        }
        mLinks.clear();
        stopAudioCapture();
        stopVideoCapture();
    }

    private void postVideoState(CAPTURE_STATE state) {
        mHandler.post(() -> mListener.onVideoCaptureStateChanged(state));
    }

    private void postAudioState(CAPTURE_STATE state) {
        mHandler.post(() -> mListener.onAudioCaptureStateChanged(state));
    }

    /**
     * One connection: a TCP connection to host and port, held until released or dropped by the
     * other end. Its events are dropped once it is released.
     */
    private class Link extends Thread {
        final int id;
        final String host;
        final int port;
        final Socket socket = new Socket();
        // set and read on the handler's thread
        boolean closed;

        Link(int id, String host, int port) {
            super("StreamerGL-connection-" + id);
            this.id = id;
            this.host = host;
            this.port = port;
        }

        @Override
        public void run() {
            long start = System.nanoTime();
            report(CONNECTION_STATE.INITIALIZED, STATUS.SUCCESS);
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                Log.d(TAG, host + ":" + port + ": " + e);
                long left = FAIL_DELAY_MS - (System.nanoTime() - start) / 1_000_000;
                if (left > 0) {
                    try {
                        sleep(left);
                    } catch (InterruptedException ignored) {
                    }
                }
                report(CONNECTION_STATE.DISCONNECTED, STATUS.CONN_FAIL);
                return;
            }
            report(CONNECTION_STATE.CONNECTED, STATUS.SUCCESS);
            try {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // the other end's replies carry nothing the stand-in uses
                }
            } catch (IOException ignored) {
            }
            report(CONNECTION_STATE.DISCONNECTED, STATUS.CONN_FAIL);
        }

        void report(CONNECTION_STATE state, STATUS status) {
            mHandler.post(() -> {
                if (!closed) {
                    mListener.onConnectionStateChanged(id, state, status, new JSONObject());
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

    /**
     * Reads the microphone and hands each buffer to the callback, silenced while setSilence(true).
     */
    private class AudioThread extends Thread {
        private final AudioRecord mRecord;
        private final AudioCallback mCallback;
        private final byte[] mBuffer;
        private volatile boolean mStop;

        AudioThread(AudioRecord record, AudioCallback callback, int bufferSize) {
            super("StreamerGL-audio");
            mRecord = record;
            mCallback = callback;
            mBuffer = new byte[bufferSize];
        }

        @Override
        public void run() {
            int channelCount = mRecord.getChannelCount();
            int frameBytes = 2 * channelCount;
            long start = System.nanoTime();
            long frames = 0;
            while (!mStop) {
                int read = mRecord.read(mBuffer, 0, mBuffer.length);
                if (read < 0) {
                    Log.e(TAG, "audio read: " + read);
                    postAudioState(CAPTURE_STATE.FAILED);
                    break;
                }
                if (mSilence) {
                    Arrays.fill(mBuffer, 0, read, (byte) 0);
                }
                mCallback.onAudioDelivered(channelCount, mBuffer, read / frameBytes,
                        AudioFormat.ENCODING_PCM_16BIT, 0, read);
                // A device's read blocks for as long as the audio it returns lasts; where it
                // returns at once, wait that long so buffers come at the recording's pace.
                frames += read / frameBytes;
                long ahead = frames * 1000 / mRecord.getSampleRate() - (System.nanoTime() - start) / 1_000_000;
                if (ahead > 0) {
                    try {
                        sleep(ahead);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            mRecord.stop();
            mRecord.release();
        }

        void finish() {
            mStop = true;
            interrupt();
            try {
                join();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
