/*
 * Builds a list of CameraInfo records through either the old android.hardware.Camera API or
 * camera2, as the caller's flag picks. Both paths turn each camera's sizes and frame rate ranges
 * into Streamer.Size and Streamer.FpsRange arrays, using empty arrays when the platform gives
 * none. Both also put facing in the camera2 LENS_FACING values. Failures drop cameras rather than
 * throw: the old path skips a camera it cannot open, and the camera2 path stops at a
 * CameraAccessException and returns the cameras it had so far.
 */
package cn.renridex.videochat.cameramanager;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Log;
import android.util.Range;

import com.dorsara.libstream.Streamer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's cameras with their capture sizes and frame rate ranges.
 */
public final class CameraManager {
    private static final String TAG = "CameraManager";

    private CameraManager() {
    }

    public static List<CameraInfo> getCameraList(Context context, boolean camera2) {
        // true takes camera2 ids from the system service; false gives ids "0", "1" and so on from
        // the camera index.
        return camera2 ? getCamera2List(context) : getCamera1List();
    }

    /**
     * android.hardware.Camera: each camera is opened briefly to read its preview sizes and frame
     * rate ranges (given there in frames per 1000 s); one that can't be opened is left out.
     */
    private static List<CameraInfo> getCamera1List() {
        List<CameraInfo> list = new ArrayList<>();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            Camera camera;
            try {
                // Camera.open throws a RuntimeException when the camera is in use or can't be
                // reached; that camera is logged and skipped, and the loop goes on with the next
                // index.
                camera = Camera.open(i);
            } catch (RuntimeException e) {
                Log.e(TAG, "camera " + i + ": " + e);
                continue;
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                CameraInfo info = new CameraInfo();
                info.cameraId = String.valueOf(i);
                // The old API reports only front or back, so any facing other than front maps to
                // LENS_FACING_BACK.
                info.lensFacing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                info.sizes = new Streamer.Size[sizes == null ? 0 : sizes.size()];
                for (int j = 0; j < info.sizes.length; j++) {
                    info.sizes[j] = new Streamer.Size(sizes.get(j).width, sizes.get(j).height);
                }
                List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
                info.fpsRanges = new Streamer.FpsRange[ranges == null ? 0 : ranges.size()];
                for (int j = 0; j < info.fpsRanges.length; j++) {
                    int[] range = ranges.get(j);
                    // Integer division truncates: {15000, 30000} gives 15 to 30, and a bound of
                    // 29970 would give 29.
                    info.fpsRanges[j] = new Streamer.FpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] / 1000,
                            range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000);
                }
                list.add(info);
            } finally {
                // Released in finally, so the camera is freed for later opens even when
                // getParameters throws.
                camera.release();
            }
        }
        return list;
    }

    /**
     * android.hardware.camera2: sizes a MediaRecorder surface can take and the AE target frame
     * rate ranges.
     */
    private static List<CameraInfo> getCamera2List(Context context) {
        List<CameraInfo> list = new ArrayList<>();
        android.hardware.camera2.CameraManager manager =
                (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                CameraInfo info = new CameraInfo();
                info.cameraId = id;
                info.lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // A missing configuration map leaves the camera with no sizes, and
                // CameraListUtils.captureSize then falls back to the video size.
                android.util.Size[] sizes = map == null ? null : map.getOutputSizes(MediaRecorder.class);
                info.sizes = new Streamer.Size[sizes == null ? 0 : sizes.length];
                for (int j = 0; j < info.sizes.length; j++) {
                    info.sizes[j] = new Streamer.Size(sizes[j].getWidth(), sizes[j].getHeight());
                }
                Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                info.fpsRanges = new Streamer.FpsRange[ranges == null ? 0 : ranges.length];
                for (int j = 0; j < info.fpsRanges.length; j++) {
                    // camera2 already gives whole frames per second, so these bounds are not
                    // scaled as in the old path.
                    info.fpsRanges[j] = new Streamer.FpsRange(ranges[j].getLower(), ranges[j].getUpper());
                }
                list.add(info);
            }
        } catch (CameraAccessException e) {
            // The catch sits outside the loop, so the first failing camera ends the listing and
            // the cameras already added are kept.
            Log.e(TAG, "camera2: " + e);
        }
        return list;
    }
}
