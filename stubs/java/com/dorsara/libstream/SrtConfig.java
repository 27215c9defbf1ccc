// Stand-in for the streaming SDK's SRT connection settings, which can't be had here.
package com.dorsara.libstream;

public class SrtConfig {
    public String host;
    public int port;
    public Streamer.MODE mode = Streamer.MODE.AUDIO_VIDEO;
    public int connectMode;
    public String passphrase;
    public int pbkeylen;
    public int latency;
    public int maxbw;
    public String streamid;
    public int retransmitalgo;
}
