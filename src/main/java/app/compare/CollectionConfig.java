/*
 * Mutable value made of a connection id, a database name and a collection name, with equality over
 * all three. toMap writes an ordered map with a VERSION entry and the id as text. fromMap reads
 * such a map back and accepts the id either as a UUID or as its text form.
 */
package app.compare;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * One side of a comparison: the saved connection (by id), the database and the collection.
 */
public class CollectionConfig {

    /**
     * toMap writes this into every map; fromMap never reads it back.
     */
    private static final int VERSION = 1;

    private UUID connectionId;
    private String database;
    private String collection;

    public CollectionConfig(UUID connectionId, String database, String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(UUID connectionId) {
        this.connectionId = connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public Map toMap() {
        Map<String, Object> ret = new LinkedHashMap<>();
        ret.put("VERSION", VERSION);
        // A null id is stored as null rather than as the text "null", so fromMap gives null back.
        ret.put("connectionId", connectionId == null ? null : connectionId.toString());
        ret.put("database", database);
        ret.put("collection", collection);
        return ret;
    }

    public static CollectionConfig fromMap(Map m) {
        Object id = m.get("connectionId");
        // A stored UUID object is used as it is; anything else goes through toString and
        // UUID.fromString, which throws IllegalArgumentException for text that is not a UUID.
        UUID connectionId = id == null ? null : (id instanceof UUID ? (UUID) id : UUID.fromString(id.toString()));
        // Missing keys give null; a value that is not a String throws ClassCastException here.
        return new CollectionConfig(connectionId, (String) m.get("database"), (String) m.get("collection"));
    }

    /** Reads the map but uses the given connection id instead of the stored one. */
    public static CollectionConfig fromMapWithId(Map m, UUID connectionId) {
        CollectionConfig ret = fromMap(m);
        // The stored id is still parsed first, so unreadable stored id text fails even though it
        // is then replaced.
        ret.connectionId = connectionId;
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CollectionConfig)) return false;
        CollectionConfig that = (CollectionConfig) o;
        return Objects.equals(connectionId, that.connectionId) && Objects.equals(database, that.database)
                && Objects.equals(collection, that.collection);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal configs can serve as keys in hash maps
        // and sets.
        return Objects.hash(connectionId, database, collection);
    }

    @Override
    public String toString() {
        // Only database and collection, as in "shop.orders"; two sides on different connections
        // therefore print the same.
        return database + "." + collection;
    }
}
