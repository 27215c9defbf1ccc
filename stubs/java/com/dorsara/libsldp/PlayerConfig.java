// Stand-in for the playback SDK's player settings, which can't be had here.
package com.dorsara.libsldp;

public class PlayerConfig {
    public SldpPlayer.MODE mode = SldpPlayer.MODE.AUDIO_VIDEO;
    public int bufferingMs = 500;
    public boolean disableMediaSyncApi;
}
