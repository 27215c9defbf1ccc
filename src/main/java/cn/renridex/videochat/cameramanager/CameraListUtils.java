package cn.renridex.videochat.cameramanager;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.StreamerGLBuilder;

import java.util.List;

/**
 * Hands the listed cameras to the streamer builder, each with the capture size nearest the video
 * size.
 */
public final class CameraListUtils {

    private CameraListUtils() {
    }

    /**
     * Adds every camera and makes the active one the one capture starts with; returns whether a
     * front camera exists.
     */
    public static boolean addCameras(Context context, StreamerGLBuilder builder, List<CameraInfo> cameraList,
                                     CameraInfo activeCamera, Streamer.Size videoSize, boolean camera2) {
        boolean front = false;
        for (CameraInfo info : cameraList) {
            builder.addCamera(info.cameraId, captureSize(info, videoSize));
            if (info.lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                front = true;
            }
        }
        builder.setCameraId(activeCamera.cameraId);
        return front;
    }

    /**
     * Adds the first back and the first front camera that run at fps, the back one the one to
     * start capture with, and returns it; null when there is no such pair.
     */
    public static CameraInfo addConcurrentCameras(Context context, StreamerGLBuilder builder, List<CameraInfo> cameraList,
                                                  Streamer.Size videoSize, float fps) {
        CameraInfo back = null;
        CameraInfo front = null;
        for (CameraInfo info : cameraList) {
            if (!runsAt(info, fps)) {
                continue;
            }
            if (back == null && info.lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                back = info;
            } else if (front == null && info.lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                front = info;
            }
        }
        if (back == null || front == null) {
            return null;
        }
        builder.addCamera(back.cameraId, captureSize(back, videoSize));
        builder.addCamera(front.cameraId, captureSize(front, videoSize));
        builder.setCameraId(back.cameraId);
        return back;
    }

    private static boolean runsAt(CameraInfo info, float fps) {
        for (Streamer.FpsRange range : info.fpsRanges) {
            if (range.fpsMin <= fps && fps <= range.fpsMax) {
                return true;
            }
        }
        return false;
    }

    /**
     * The video size when the camera has it, else the camera size nearest to it in area; the video
     * size for a camera that lists none.
     */
    private static Streamer.Size captureSize(CameraInfo info, Streamer.Size videoSize) {
        Streamer.Size best = videoSize;
        long bestDiff = Long.MAX_VALUE;
        for (Streamer.Size size : info.sizes) {
            if (size.equals(videoSize)) {
                return size;
            }
            long diff = Math.abs((long) size.width * size.height - (long) videoSize.width * videoSize.height);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
