// Stand-in for the streaming SDK's RTMP connection settings, which can't be had here.
package com.dorsara.libstream;

public class ConnectionConfig {
    public String uri;
    public Streamer.MODE mode = Streamer.MODE.AUDIO_VIDEO;
    public Streamer.AUTH auth = Streamer.AUTH.DEFAULT;
    public String username;
    public String password;
}
