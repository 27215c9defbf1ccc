// Stand-in for the streaming SDK's RIST connection settings, which can't be had here.
package com.dorsara.libstream;

public class RistConfig {
    public String uri;
    public Streamer.MODE mode = Streamer.MODE.AUDIO_VIDEO;
    public int profile;
}
