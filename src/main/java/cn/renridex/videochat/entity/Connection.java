package cn.renridex.videochat.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * An outgoing stream: this device publishes its camera to url. Fields and their order follow
 * buildEntityConnection in MyObjectBox.
 */
@Entity
public class Connection {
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
}
