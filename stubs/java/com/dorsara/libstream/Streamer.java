// Stand-in for the streaming SDK's Streamer (camera, encoder and network stack), which can't be
// had here: it holds the types the app uses; StreamerGL does the stand-in's work.
package com.dorsara.libstream;

import android.net.Uri;
import android.os.Handler;

import org.json.JSONObject;

public class Streamer {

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
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Size)) return false;
            Size size = (Size) o;
            return width == size.width && height == size.height;
        }

        @Override
        public int hashCode() {
            return 31 * width + height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    public static class FpsRange {
        public final int fpsMin;
        public final int fpsMax;

        public FpsRange(int fpsMin, int fpsMax) {
            this.fpsMin = fpsMin;
            this.fpsMax = fpsMax;
        }
    }

    // Connections store these as ordinals: audio+video first.
    public enum MODE {
        AUDIO_VIDEO, VIDEO_ONLY, AUDIO_ONLY
    }

    // Connections store these as ordinals: the default (no special auth) first.
    public enum AUTH {
        DEFAULT, LLNW, PERISCOPE, RTMP, AKAMAI
    }

    public enum STATUS {
        SUCCESS, CONN_FAIL, AUTH_FAIL, UNKNOWN_FAIL
    }

    public enum CONNECTION_STATE {
        INITIALIZED, CONNECTED, SETUP, RECORD, DISCONNECTED
    }

    public enum CAPTURE_STATE {
        STARTED, STOPPED, ENCODER_FAIL, FAILED
    }

    public enum RECORD_STATE {
        INITIALIZED, STARTED, STOPPED, FAILED
    }

    public enum SAVE_METHOD {
        FILE, MEDIA_STORE
    }

    public enum CONCURRENT_CAMERA_MODE {
        OFF
    }

    /**
     * Every call comes on the handler returned by getHandler.
     */
    public interface Listener {
        Handler getHandler();

        void onConnectionStateChanged(int connectionId, CONNECTION_STATE state, STATUS status, JSONObject info);

        void onVideoCaptureStateChanged(CAPTURE_STATE state);

        void onAudioCaptureStateChanged(CAPTURE_STATE state);

        void onRecordStateChanged(RECORD_STATE state, Uri uri, SAVE_METHOD method);

        void onSnapshotStateChanged(RECORD_STATE state, Uri uri, SAVE_METHOD method);
    }

    /**
     * Gets the captured audio on the capture thread: 16-bit PCM, channels interleaved.
     */
    public interface AudioCallback {
        void onAudioDelivered(int channelCount, byte[] data, int frameCount, int audioFormat, int offsetInBytes, int sizeInBytes);
    }

    protected Streamer() {
    }
}
