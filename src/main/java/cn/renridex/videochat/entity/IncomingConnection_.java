/*
 * Describes the IncomingConnection entity to the ObjectBox library: one Property constant per
 * stored field, usable in queries, plus the entity's names, ids, cursor factory and id getter.
 * Every EntityInfo method simply returns one of the static fields, so the data is fixed once the
 * class is loaded and is shared by all callers. The ids here must agree with the
 * IncomingConnection model built in MyObjectBox. The order of the static fields matters, because
 * __INSTANCE has to exist before the properties that refer to it.
 */
package cn.renridex.videochat.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class IncomingConnection_ implements EntityInfo<IncomingConnection> {

    // Must be created before the properties below, which refer to it
    @SuppressWarnings("unchecked")
    public static final IncomingConnection_ __INSTANCE = new IncomingConnection_();

    // Constants for easy and safe access in queries
    public static final Property<IncomingConnection> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * Each constant passes a zero-based position, equal to its slot in __ALL_PROPERTIES, followed
     * by the property id that MyObjectBox gives the same field, so name is position 1 and id 2;
     * only the id constant above is built with the id flag.
     */
    public static final Property<IncomingConnection> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");
    public static final Property<IncomingConnection> url = new Property<>(__INSTANCE, 2, 3, String.class, "url");
    public static final Property<IncomingConnection> mode = new Property<>(__INSTANCE, 3, 4, int.class, "mode");
    public static final Property<IncomingConnection> active = new Property<>(__INSTANCE, 4, 5, boolean.class, "active");
    public static final Property<IncomingConnection> username = new Property<>(__INSTANCE, 5, 6, String.class, "username");
    public static final Property<IncomingConnection> password = new Property<>(__INSTANCE, 6, 7, String.class, "password");
    public static final Property<IncomingConnection> auth = new Property<>(__INSTANCE, 7, 8, int.class, "auth");
    public static final Property<IncomingConnection> passphrase = new Property<>(__INSTANCE, 8, 9, String.class, "passphrase");
    public static final Property<IncomingConnection> pbkeylen = new Property<>(__INSTANCE, 9, 10, int.class, "pbkeylen");
    public static final Property<IncomingConnection> latency = new Property<>(__INSTANCE, 10, 11, int.class, "latency");
    public static final Property<IncomingConnection> maxbw = new Property<>(__INSTANCE, 11, 12, int.class, "maxbw");
    public static final Property<IncomingConnection> streamid = new Property<>(__INSTANCE, 12, 13, String.class, "streamid");
    public static final Property<IncomingConnection> srtMode = new Property<>(__INSTANCE, 13, 14, int.class, "srtMode");
    public static final Property<IncomingConnection> retransmitalgo = new Property<>(__INSTANCE, 14, 15, int.class, "retransmitalgo");
    public static final Property<IncomingConnection> ristProfile = new Property<>(__INSTANCE, 15, 16, int.class, "ristProfile");
    public static final Property<IncomingConnection> buffering = new Property<>(__INSTANCE, 16, 17, int.class, "buffering");
    public static final Property<IncomingConnection> offset = new Property<>(__INSTANCE, 17, 18, int.class, "offset");
    public static final Property<IncomingConnection> steady_enabled = new Property<>(__INSTANCE, 18, 19, boolean.class, "steady_enabled");
    public static final Property<IncomingConnection> steady_unsupported = new Property<>(__INSTANCE, 19, 20, boolean.class, "steady_unsupported");
    /**
     * bitrate holds id 21, the value MyObjectBox records as this entity's last property id, so the
     * two files have to stay in step when a field is added.
     */
    public static final Property<IncomingConnection> bitrate = new Property<>(__INSTANCE, 20, 21, int.class, "bitrate");

    /**
     * Listed in position order 0 to 20; getAllProperties hands out this same array rather than a
     * copy, so callers must not change it.
     */
    @SuppressWarnings("unchecked")
    public static final Property<IncomingConnection>[] __ALL_PROPERTIES = new Property[]{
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
        ristProfile,
        buffering,
        offset,
        steady_enabled,
        steady_unsupported,
        bitrate
    };

    public static final Property<IncomingConnection> __ID_PROPERTY = id;

    public static final CursorFactory<IncomingConnection> __CURSOR_FACTORY = new IncomingConnectionCursor.Factory();

    static final IncomingConnectionIdGetter __ID_GETTER = new IncomingConnectionIdGetter();

    /**
     * Reads __ENTITY_CLASS at call time, so it does not matter that the field is declared further
     * down once class initialisation has finished.
     */
    @Override
    public Class<IncomingConnection> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Same string as __ENTITY_NAME and as the name passed to modelBuilder.entity in MyObjectBox.
     */
    public static final String __DB_NAME = "IncomingConnection";

    public static final Class<IncomingConnection> __ENTITY_CLASS = IncomingConnection.class;

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<IncomingConnection>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<IncomingConnection> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<IncomingConnection> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<IncomingConnection> getCursorFactory() {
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
     * Entity id 2 matches the id set in buildEntityIncomingConnection, while Connection uses 1.
     */
    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "IncomingConnection";

    /** ID GETTER */
    static final class IncomingConnectionIdGetter implements IdGetter<IncomingConnection> {

        /**
         * Reads the public id field directly, so a null entity throws NullPointerException.
         */
        @Override
        public long getId(IncomingConnection entity) {
            return entity.id;
        }
    }
}
