package cn.renridex.videochat.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Metadata ObjectBox uses to read and write Connection. Every entity id, property id and
 * type here must match buildEntityConnection in MyObjectBox, or the store will not line up
 * with the stored data.
 */
public final class Connection_ implements EntityInfo<Connection> {

    // Must be created before the properties below, which refer to it
    @SuppressWarnings("unchecked")
    public static final Connection_ __INSTANCE = new Connection_();

    // Constants for easy and safe access in queries
    public static final Property<Connection> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * The two numbers are the position in __ALL_PROPERTIES (from 0) and the model property id
     * (from 1). For example, name is position 1 and id 2.
     */
    public static final Property<Connection> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");
    public static final Property<Connection> url = new Property<>(__INSTANCE, 2, 3, String.class, "url");
    public static final Property<Connection> mode = new Property<>(__INSTANCE, 3, 4, int.class, "mode");
    public static final Property<Connection> active = new Property<>(__INSTANCE, 4, 5, boolean.class, "active");
    public static final Property<Connection> username = new Property<>(__INSTANCE, 5, 6, String.class, "username");
    public static final Property<Connection> password = new Property<>(__INSTANCE, 6, 7, String.class, "password");
    public static final Property<Connection> auth = new Property<>(__INSTANCE, 7, 8, int.class, "auth");
    public static final Property<Connection> passphrase = new Property<>(__INSTANCE, 8, 9, String.class, "passphrase");
    public static final Property<Connection> pbkeylen = new Property<>(__INSTANCE, 9, 10, int.class, "pbkeylen");
    public static final Property<Connection> latency = new Property<>(__INSTANCE, 10, 11, int.class, "latency");
    public static final Property<Connection> maxbw = new Property<>(__INSTANCE, 11, 12, int.class, "maxbw");
    public static final Property<Connection> streamid = new Property<>(__INSTANCE, 12, 13, String.class, "streamid");
    public static final Property<Connection> srtMode = new Property<>(__INSTANCE, 13, 14, int.class, "srtMode");
    public static final Property<Connection> retransmitalgo = new Property<>(__INSTANCE, 14, 15, int.class, "retransmitalgo");
    /**
     * Last property: position 15, id 16, the lastPropertyId of Connection in MyObjectBox.
     */
    public static final Property<Connection> ristProfile = new Property<>(__INSTANCE, 15, 16, int.class, "ristProfile");

    /**
     * Order must follow the positions 0 to 15 given to each Property above.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Connection>[] __ALL_PROPERTIES = new Property[]{
        id,
        name,
        url,
        mode,
        active,
        username,
        password,
        auth,
        passphrase,
        pbkeylen,
        latency,
        maxbw,
        streamid,
        srtMode,
        retransmitalgo,
        ristProfile
    };

    /**
     * Primary key; only the id Property is built with the id flag set to true.
     */
    public static final Property<Connection> __ID_PROPERTY = id;

    public static final CursorFactory<Connection> __CURSOR_FACTORY = new ConnectionCursor.Factory();

    static final ConnectionIdGetter __ID_GETTER = new ConnectionIdGetter();

    @Override
    public Class<Connection> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public static final String __DB_NAME = "Connection";

    public static final Class<Connection> __ENTITY_CLASS = Connection.class;

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Connection>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Connection> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Connection> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Connection> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Matches entityBuilder.id(1, ...) in MyObjectBox.buildEntityConnection.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "Connection";

    /** ID GETTER */
    static final class ConnectionIdGetter implements IdGetter<Connection> {

        @Override
        public long getId(Connection entity) {
            // Reads the field directly, so Connection.id must stay reachable from this package.
            return entity.id;
        }
    }
}
