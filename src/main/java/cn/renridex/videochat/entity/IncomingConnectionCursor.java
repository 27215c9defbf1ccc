/*
 * Writes IncomingConnection objects into ObjectBox the same way ConnectionCursor writes
 * Connection, with one more collect call in the middle for the extra fields. Property ids are read
 * from IncomingConnection_ when the class loads. A null string is given id 0 so its slot is
 * skipped. Only the completing call passes the object's id and returns the one the store keeps.
 * Factory builds a cursor for each transaction and native handle.
 */
package cn.renridex.videochat.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes IncomingConnection objects for ObjectBox. put hands the fields over in four collect
 * calls, the first flagged PUT_FLAG_FIRST and the last PUT_FLAG_COMPLETE, which stores the object.
 * A property id of 0 marks an unused slot, so null strings are left out.
 */
public final class IncomingConnectionCursor extends Cursor<IncomingConnection> {

    /**
     * Gives ObjectBox a new cursor for each transaction and native cursor handle.
     */
    static final class Factory implements CursorFactory<IncomingConnection> {
        @Override
        public Cursor<IncomingConnection> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new IncomingConnectionCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * getId hands off to this shared getter from IncomingConnection_.
     */
    private static final IncomingConnection_.IncomingConnectionIdGetter ID_GETTER = IncomingConnection_.__ID_GETTER;

    /**
     * Read once at class load; put uses only these ids, so they must match the model in
     * IncomingConnection_.
     */
    private final static int __ID_name = IncomingConnection_.name.id;
    private final static int __ID_url = IncomingConnection_.url.id;
    private final static int __ID_mode = IncomingConnection_.mode.id;
    private final static int __ID_active = IncomingConnection_.active.id;
    private final static int __ID_username = IncomingConnection_.username.id;
    private final static int __ID_password = IncomingConnection_.password.id;
    private final static int __ID_auth = IncomingConnection_.auth.id;
    private final static int __ID_passphrase = IncomingConnection_.passphrase.id;
    private final static int __ID_pbkeylen = IncomingConnection_.pbkeylen.id;
    private final static int __ID_latency = IncomingConnection_.latency.id;
    private final static int __ID_maxbw = IncomingConnection_.maxbw.id;
    private final static int __ID_streamid = IncomingConnection_.streamid.id;
    private final static int __ID_srtMode = IncomingConnection_.srtMode.id;
    private final static int __ID_retransmitalgo = IncomingConnection_.retransmitalgo.id;
    private final static int __ID_ristProfile = IncomingConnection_.ristProfile.id;
    private final static int __ID_buffering = IncomingConnection_.buffering.id;
    private final static int __ID_offset = IncomingConnection_.offset.id;
    private final static int __ID_steady_enabled = IncomingConnection_.steady_enabled.id;
    private final static int __ID_steady_unsupported = IncomingConnection_.steady_unsupported.id;
    private final static int __ID_bitrate = IncomingConnection_.bitrate.id;

    public IncomingConnectionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, IncomingConnection_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(IncomingConnection entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box. An id of 0 gets a new id, which is written back to entity.id.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(IncomingConnection entity) {
        String name = entity.name;
        // A null string gets id 0, so nothing is stored for that field; for example, a null
        // username makes __id6 0 while url still goes in.
        int __id2 = name != null ? __ID_name : 0;
        String url = entity.url;
        int __id3 = url != null ? __ID_url : 0;
        String username = entity.username;
        int __id6 = username != null ? __ID_username : 0;
        String password = entity.password;
        int __id7 = password != null ? __ID_password : 0;

        // Opens the put; the id argument is 0 because the object's id goes only with the
        // completing call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, name, __id3, url,
                __id6, username, __id7, password);

        String passphrase = entity.passphrase;
        int __id9 = passphrase != null ? __ID_passphrase : 0;
        String streamid = entity.streamid;
        int __id13 = streamid != null ? __ID_streamid : 0;

        // Same layout as in ConnectionCursor: two string slots used, two left as 0 and null, six
        // int fields, then two unused numeric slots.
        collect313311(cursor, 0, 0,
                __id9, passphrase, __id13, streamid,
                0, null, 0, null,
                __ID_mode, entity.mode, __ID_auth, entity.auth,
                __ID_pbkeylen, entity.pbkeylen, __ID_latency, entity.latency,
                __ID_maxbw, entity.maxbw, __ID_srtMode, entity.srtMode,
                0, 0, 0, 0);

        // Middle call with no flags, so it neither starts nor ends the put; buffering and offset
        // are written only here.
        collect004000(cursor, 0, 0,
                __ID_retransmitalgo, entity.retransmitalgo, __ID_ristProfile, entity.ristProfile,
                __ID_buffering, entity.buffering, __ID_offset, entity.offset);

        // Closing call with bitrate and the three booleans, each stored as 1 or 0, plus entity.id;
        // it returns the id the store kept.
        long __assignedId = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_bitrate, entity.bitrate, __ID_active, entity.active ? 1 : 0,
                __ID_steady_enabled, entity.steady_enabled ? 1 : 0, __ID_steady_unsupported, entity.steady_unsupported ? 1 : 0);

        // Written back so a later put of the same object updates its row instead of inserting it
        // again.
        entity.id = __assignedId;

        return __assignedId;
    }
}
