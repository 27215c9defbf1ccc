// Stand-in for the playback SDK's SLDP stream settings, which can't be had here.
package com.dorsara.libsldp;

public class SldpConfig {
    public String uri;
    public int offsetMs;
    public boolean steady;
    public int preferredBitrate;
    public SldpPlayer.ABR_MODE abrMode = SldpPlayer.ABR_MODE.MANUAL;
}
