package cn.renridex.videochat.cameramanager;

import com.dorsara.libstream.Streamer;

/**
 * One camera as CameraManager lists it. lensFacing uses the CameraCharacteristics.LENS_FACING_*
 * values for both camera APIs.
 */
public class CameraInfo {
    public String cameraId;
    public int lensFacing;
    public Streamer.Size[] sizes;
    public Streamer.FpsRange[] fpsRanges;
}
