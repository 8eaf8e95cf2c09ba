/*
 * Immutable holder for one mapping row: a collection's name, id and summary id. Equality and hash
 * code use only the name, so entries with different ids but the same name count as equal.
 */
package app.store.sqlite;

import java.util.Objects;

public class CollectionEntry {
    private final String collectionName;

    private final String summaryId;
    private final String collectionId;

    public CollectionEntry(String collectionName, String collectionId, String summaryId) {
        this.collectionName = collectionName;
        this.collectionId = collectionId;
        this.summaryId = summaryId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getSummaryId() {
        return summaryId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectionEntry that = (CollectionEntry) o;
        // A null collectionName on this object makes equals throw NullPointerException, though
        // hashCode accepts it through Objects.hash.
        return collectionName.equals(that.collectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(collectionName);
    }
}
