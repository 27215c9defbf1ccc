/*
 * Turns a Connection into the property id and value pairs that ObjectBox's native cursor stores,
 * using property ids read once from Connection_. put walks the fields in a fixed sequence of
 * collect calls, and only the last one passes the object's id and returns the id the store keeps.
 * Factory lets Connection_ give ObjectBox a way to build this cursor for a transaction.
 */
package cn.renridex.videochat.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes Connection objects for ObjectBox. put hands the fields over in three collect calls, the
 * first flagged PUT_FLAG_FIRST and the last PUT_FLAG_COMPLETE, which stores the object. A
 * property id of 0 marks an unused slot, so null strings are left out.
 */
public final class ConnectionCursor extends Cursor<Connection> {

    /**
     * Reached through Connection_.__CURSOR_FACTORY; each cursor it makes is bound to the
     * transaction and native handle passed in.
     */
    static final class Factory implements CursorFactory<Connection> {
        @Override
        public Cursor<Connection> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ConnectionCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Connection_.ConnectionIdGetter ID_GETTER = Connection_.__ID_GETTER;

    /**
     * Ids come from Connection_, so name is 2, url 3 and ristProfile 16; changing an id there
     * changes what put writes without any edit here.
     */
    private final static int __ID_name = Connection_.name.id;
    private final static int __ID_url = Connection_.url.id;
    private final static int __ID_mode = Connection_.mode.id;
    private final static int __ID_active = Connection_.active.id;
    private final static int __ID_username = Connection_.username.id;
    private final static int __ID_password = Connection_.password.id;
    private final static int __ID_auth = Connection_.auth.id;
    private final static int __ID_passphrase = Connection_.passphrase.id;
    private final static int __ID_pbkeylen = Connection_.pbkeylen.id;
    private final static int __ID_latency = Connection_.latency.id;
    private final static int __ID_maxbw = Connection_.maxbw.id;
    private final static int __ID_streamid = Connection_.streamid.id;
    private final static int __ID_srtMode = Connection_.srtMode.id;
    private final static int __ID_retransmitalgo = Connection_.retransmitalgo.id;
    private final static int __ID_ristProfile = Connection_.ristProfile.id;

    public ConnectionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Connection_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Connection entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box. An id of 0 gets a new id, which is written back to entity.id.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(Connection entity) {
        String name = entity.name;
        // The local name carries the property id, so __id2 is name (id 2); a null name gives 0,
        // and that slot is skipped instead of stored.
        int __id2 = name != null ? __ID_name : 0;
        String url = entity.url;
        int __id3 = url != null ? __ID_url : 0;
        String username = entity.username;
        int __id6 = username != null ? __ID_username : 0;
        String password = entity.password;
        int __id7 = password != null ? __ID_password : 0;

        // The first two calls pass 0 as the id; the object's id is needed only on the completing
        // call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, name, __id3, url,
                __id6, username, __id7, password);

        String passphrase = entity.passphrase;
        int __id9 = passphrase != null ? __ID_passphrase : 0;
        String streamid = entity.streamid;
        int __id13 = streamid != null ? __ID_streamid : 0;

        // The 0, null and 0, 0 pairs are slots this entity has no field for, while the six int
        // fields fill the numeric slots between them.
        collect313311(cursor, 0, 0,
                __id9, passphrase, __id13, streamid,
                0, null, 0, null,
                __ID_mode, entity.mode, __ID_auth, entity.auth,
                __ID_pbkeylen, entity.pbkeylen, __ID_latency, entity.latency,
                __ID_maxbw, entity.maxbw, __ID_srtMode, entity.srtMode,
                0, 0, 0, 0);

        long __assignedId = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_retransmitalgo, entity.retransmitalgo, __ID_ristProfile, entity.ristProfile,
                __ID_active, entity.active ? 1 : 0, 0, 0);

        // Written back so a later put of the same object updates its stored row instead of adding
        // another.
        entity.id = __assignedId;

        return __assignedId;
    }
}
