// Stand-in for the playback SDK's SRT stream settings, which can't be had here.
package com.dorsara.libsldp;

public class SrtConfig {
    public String host;
    public int port;
    public int connectMode;
    public String passphrase;
    public int pbkeylen;
    public int latency;
    public int maxbw;
    public String streamid;
}
