// Stand-in for the streaming SDK's StreamerGL builder, which can't be had here: it collects what
// the app hands it (cameras, configs, listener) for the stand-in StreamerGL.
package com.dorsara.libstream;

import android.content.Context;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class StreamerGLBuilder {
    Context mContext;
    Streamer.Listener mListener;
    Surface mSurface;
    Streamer.Size mSurfaceSize;
    boolean mCamera2;
    FocusMode mFocusMode;
    StreamerGL.ORIENTATIONS mVideoOrientation = StreamerGL.ORIENTATIONS.LANDSCAPE;
    int mDisplayRotation;
    VideoConfig mVideoConfig = new VideoConfig();
    AudioConfig mAudioConfig = new AudioConfig();
    // Camera ids and the capture size of each, in the order flip walks them.
    final List<String> mCameraIds = new ArrayList<>();
    final List<Streamer.Size> mCameraSizes = new ArrayList<>();
    String mCameraId;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setListener(Streamer.Listener listener) {
        mListener = listener;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setSurfaceSize(Streamer.Size size) {
        mSurfaceSize = size;
    }

    public void setCamera2(boolean camera2) {
        mCamera2 = camera2;
    }

    public void setFocusMode(FocusMode focusMode) {
        mFocusMode = focusMode;
    }

    public void setVideoOrientation(StreamerGL.ORIENTATIONS orientation) {
        mVideoOrientation = orientation;
    }

    public void setDisplayRotation(int rotation) {
        mDisplayRotation = rotation;
    }

    public void setVideoConfig(VideoConfig config) {
        mVideoConfig = config;
    }

    public void setAudioConfig(AudioConfig config) {
        mAudioConfig = config;
    }

    public void addCamera(String cameraId, Streamer.Size videoSize) {
        mCameraIds.add(cameraId);
        mCameraSizes.add(videoSize);
    }

    /**
     * The camera capture starts with; the first added one when none is set.
     */
    public void setCameraId(String cameraId) {
        mCameraId = cameraId;
    }

    public String getCameraId() {
        if (mCameraId == null && !mCameraIds.isEmpty()) {
            return mCameraIds.get(0);
        }
        return mCameraId;
    }

    public StreamerGL build() {
        return new StreamerGL(this);
    }
}
