/*
 * Plain record that ObjectBox stores through IncomingConnectionCursor; it holds the fields
 * Connection has plus buffering, offset, bitrate and two steady flags.
 */
package cn.renridex.videochat.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A stream this device plays. Fields and their order follow buildEntityIncomingConnection in
 * MyObjectBox.
 */
@Entity
public class IncomingConnection {
    /**
     * 0 until stored; IncomingConnectionCursor.put then writes the assigned id back here.
     */
    @Id
    public long id;
    public String name;
    public String url;
    public int mode;
    public boolean active;
    public String username;
    public String password;
    public int auth;
    public String passphrase;
    public int pbkeylen;
    public int latency;
    public int maxbw;
    public String streamid;
    public int srtMode;
    public int retransmitalgo;
    public int ristProfile;
    public int buffering;
    public int offset;
    public boolean steady_enabled;
    public boolean steady_unsupported;
    public int bitrate;
}
