/*
 * Assembles the ObjectBox data model for the Connection and IncomingConnection entities and
 * returns a store builder that already knows both. getModel records the last entity, index and
 * relation ids, defines each entity with its properties, and then serialises the model to bytes.
 * builder feeds those bytes to a BoxStoreBuilder and registers the matching EntityInfo singletons.
 * Every entity and property carries a small id plus a long uid, and the IncomingConnection ids
 * here must agree with those in IncomingConnection_.
 */
package cn.renridex.videochat.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/*
 * Boxed data model definition. It points to all entities.
 */
public class MyObjectBox {

    /**
     * Returns the builder without building it, so the caller can add store settings before calling
     * build(); the registered entity infos must describe entities present in the model bytes from
     * getModel.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(Connection_.__INSTANCE);
        builder.entity(IncomingConnection_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Records 3 as the last entity id although only ids 1 and 2 are defined below; the value
        // is the highest entity id the model has recorded, not a count of entities.
        modelBuilder.lastEntityId(3, 6234147693165903911L);
        // Zero ids mean that no index and no relation is recorded, and none of the properties
        // below declares either.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        // Each helper opens its entity with entity(...) and closes it with entityDone(), so one
        // entity is complete before the next one begins.
        buildEntityConnection(modelBuilder);
        buildEntityIncomingConnection(modelBuilder);

        return modelBuilder.build();
    }

    private static void buildEntityConnection(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Connection");
        // Connection is entity 1, and lastPropertyId repeats the id and uid of ristProfile, its
        // final property.
        entityBuilder.id(1, 3230375759478727734L).lastPropertyId(16, 5012275502522182483L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // Only the id property carries flags.
        entityBuilder.property("id", PropertyType.Long).id(1, 659976290045918203L).flags(PropertyFlags.ID);
        // Property ids run from 1 in declaration order, each with its own uid; Connection stops at
        // 16 and has none of buffering, offset, steady_enabled, steady_unsupported or bitrate.
        entityBuilder.property("name", PropertyType.String).id(2, 5779000198346010918L);
        entityBuilder.property("url", PropertyType.String).id(3, 8038317015186712543L);
        entityBuilder.property("mode", PropertyType.Int).id(4, 6138051459303247901L);
        entityBuilder.property("active", PropertyType.Bool).id(5, 1067824054428664430L);
        entityBuilder.property("username", PropertyType.String).id(6, 1320607175428969206L);
        entityBuilder.property("password", PropertyType.String).id(7, 8747064918140542906L);
        entityBuilder.property("auth", PropertyType.Int).id(8, 407248778049747522L);
        entityBuilder.property("passphrase", PropertyType.String).id(9, 6014229769468138908L);
        entityBuilder.property("pbkeylen", PropertyType.Int).id(10, 6046892434108707591L);
        entityBuilder.property("latency", PropertyType.Int).id(11, 5018025933997466958L);
        entityBuilder.property("maxbw", PropertyType.Int).id(12, 8907803166233275936L);
        entityBuilder.property("streamid", PropertyType.String).id(13, 4887376251063138887L);
        entityBuilder.property("srtMode", PropertyType.Int).id(14, 1426394853963216616L);
        entityBuilder.property("retransmitalgo", PropertyType.Int).id(15, 7368025188133820542L);
        entityBuilder.property("ristProfile", PropertyType.Int).id(16, 5012275502522182483L);

        entityBuilder.entityDone();
    }

    private static void buildEntityIncomingConnection(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("IncomingConnection");
        // Entity id 2 matches IncomingConnection_.__ENTITY_ID, and lastPropertyId 21 repeats
        // bitrate's id and uid.
        entityBuilder.id(2, 1054293000363434228L).lastPropertyId(21, 9044626139231787482L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // Property ids 1 to 21 match the id argument of each Property constant in
        // IncomingConnection_, while every uid here differs from the Connection uid for the field
        // of the same name.
        entityBuilder.property("id", PropertyType.Long).id(1, 1913361224550468532L).flags(PropertyFlags.ID);
        entityBuilder.property("name", PropertyType.String).id(2, 6517515712255178516L);
        entityBuilder.property("url", PropertyType.String).id(3, 1038012879815931713L);
        entityBuilder.property("mode", PropertyType.Int).id(4, 1921472685048489456L);
        entityBuilder.property("active", PropertyType.Bool).id(5, 3996456900450278521L);
        entityBuilder.property("username", PropertyType.String).id(6, 264130007245729805L);
        entityBuilder.property("password", PropertyType.String).id(7, 9019865499097500900L);
        entityBuilder.property("auth", PropertyType.Int).id(8, 4213279928898493634L);
        entityBuilder.property("passphrase", PropertyType.String).id(9, 7172782746307153591L);
        entityBuilder.property("pbkeylen", PropertyType.Int).id(10, 3193249600336330445L);
        entityBuilder.property("latency", PropertyType.Int).id(11, 5087703244476461312L);
        entityBuilder.property("maxbw", PropertyType.Int).id(12, 1163280300844374168L);
        entityBuilder.property("streamid", PropertyType.String).id(13, 124522942120233432L);
        entityBuilder.property("srtMode", PropertyType.Int).id(14, 6743344476226139751L);
        entityBuilder.property("retransmitalgo", PropertyType.Int).id(15, 532640369557274600L);
        entityBuilder.property("ristProfile", PropertyType.Int).id(16, 4877088045876760223L);
        entityBuilder.property("buffering", PropertyType.Int).id(17, 7514907443094670280L);
        entityBuilder.property("offset", PropertyType.Int).id(18, 2083140265528142963L);
        entityBuilder.property("steady_enabled", PropertyType.Bool).id(19, 4419022166598098566L);
        entityBuilder.property("steady_unsupported", PropertyType.Bool).id(20, 8997947361044268887L);
        entityBuilder.property("bitrate", PropertyType.Int).id(21, 9044626139231787482L);

        entityBuilder.entityDone();
    }
}
