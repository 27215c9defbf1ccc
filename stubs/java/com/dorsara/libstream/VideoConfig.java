// Stand-in for the streaming SDK's video encoder settings, which can't be had here: the stand-in
// streamer encodes nothing and only reports the codec type.
package com.dorsara.libstream;

import android.media.MediaFormat;

public class VideoConfig {
    public String type = MediaFormat.MIMETYPE_VIDEO_AVC;
    public Streamer.Size videoSize = new Streamer.Size(1280, 720);
    public float fps = 30;
    public int bitRate = 2_000_000;
    public int bitRateMode;
}
