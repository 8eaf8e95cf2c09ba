/*
 * Carries one find request. The query, projection, sort, skip and limit are fixed at construction,
 * and cursor options can be filled in later by applyOptions. Each optional setting stays null
 * until its key appears in an options document. Its getter wraps it in Optional, so callers can
 * tell an option that was never given from one that was. toString prints every field, set or not.
 */
package t3.utils.shell;

import com.mongodb.client.model.Collation;

import java.util.Optional;

import org.bson.BsonValue;
import org.bson.Document;
import org.bson.conversions.Bson;

import app.utils.MongoHelper;
import app.utils.CollationException;

/**
 * Represents a find command request with parameters.
 */
public class FindQueryInfo extends QueryRequest {
    private final Document query;
    private final Document fields;
    private final Document sort;
    private final int skip;
    private final int limit;
    /**
     * Optional cursor settings: null means the option was never given, and the getters then return
     * an empty Optional.
     */
    private Long maxTimeMS;
    private Boolean noCursorTimeout;
    private Boolean allowPartialResults;
    private Integer batchSize;
    private Collation collation;
    private BsonValue hint;
    private Bson max;
    private Bson min;
    private Boolean returnKey;
    private Boolean showRecordId;

    /**
     * Skip and limit are plain ints, so unlike the options below they always have a value; the
     * three documents are stored by reference.
     */
    FindQueryInfo(String db, String ns, Document q, Document f, Document s, int k, int l) {
        super(db, ns);
        query = q;
        fields = f;
        sort = s;
        skip = k;
        limit = l;
    }

    /**
     * @return the query field of the find command
     */
    public Document getQuery() {
        return query;
    }

    /**
     * @return fields to project in the result set
     */
    public Document getFields() {
        return fields;
    }

    /**
     * @return the sort field of the find command
     */
    public Document getSort() {
        return sort;
    }

    /**
     * @return the number of skipped results
     */
    public int getSkip() {
        return skip;
    }

    /**
     * @return the limit of results
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Applies options parameter to this query info
     *
     * @param optionsDoc a document containing {maxTimeMS, noCursorTimeout, allowPartialResults, batchSize, collation, hint, max, min, returnKey, showRecordId}
     * @throws CollationException invalid collation specified
     */
    public void applyOptions(Document optionsDoc) throws CollationException {
        // Only keys that are present are applied. If applyOptions is called twice, values from the
        // first call survive for any keys the second document lacks.
        if (optionsDoc.containsKey("maxTimeMS")) {
            // getDouble casts, so maxTimeMS must be stored as a Double, and an Integer value
            // throws ClassCastException. The value is rounded to the nearest long; for example,
            // 1500.6 becomes 1501.
            maxTimeMS = Math.round(optionsDoc.getDouble("maxTimeMS"));
        }

        if (optionsDoc.containsKey("noCursorTimeout")) {
            noCursorTimeout = optionsDoc.getBoolean("noCursorTimeout");
        }

        if (optionsDoc.containsKey("allowPartialResults")) {
            allowPartialResults = optionsDoc.getBoolean("allowPartialResults");
        }

        if (optionsDoc.containsKey("batchSize")) {
            // Rounded the same way and then narrowed to int; for example, 99.5 becomes 100.
            batchSize = (int) Math.round(optionsDoc.getDouble("batchSize"));
        }

        if (optionsDoc.containsKey("collation")) {
            // MongoHelper parses the collation sub-document. A bad one throws CollationException,
            // which leaves the options after it unapplied while those before it stay set.
            collation = MongoHelper.parseCollation((Document) optionsDoc.get("collation"));
        }

        if (optionsDoc.containsKey("hint")) {
            // The hint is parsed from the whole options document, not just its hint value, and an
            // empty result stores null, the same as no hint.
            hint = (BsonValue) MongoHelper.parseHint(optionsDoc).orElse(null);
        }

        if (optionsDoc.containsKey("max")) {
            // max and min are cast to Document, so each must be a sub-document; any other type
            // throws ClassCastException.
            max = (Document) optionsDoc.get("max");
        }

        if (optionsDoc.containsKey("min")) {
            min = (Document) optionsDoc.get("min");
        }

        if (optionsDoc.containsKey("returnKey")) {
            // getBoolean casts, so returnKey and showRecordId must be stored as Boolean values.
            returnKey = optionsDoc.getBoolean("returnKey");
        }

        if (optionsDoc.containsKey("showRecordId")) {
            showRecordId = optionsDoc.getBoolean("showRecordId");
        }
    }

    /**
     * Each of these getters returns an empty Optional until applyOptions has set that option.
     */
    public Optional<Long> getMaxTimeMS() {
        return Optional.ofNullable(maxTimeMS);
    }

    public Optional<Boolean> getNoCursorTimeout() {
        return Optional.ofNullable(noCursorTimeout);
    }

    public Optional<Boolean> getAllowPartialResults() {
        return Optional.ofNullable(allowPartialResults);
    }

    public Optional<Integer> getBatchSize() {
        return Optional.ofNullable(batchSize);
    }

    public Optional<Collation> getCollation() {
        return Optional.ofNullable(collation);
    }

    public Optional<BsonValue> getHint() {
        return Optional.ofNullable(hint);
    }

    public Optional<Bson> getMax() {
        return Optional.ofNullable(max);
    }

    public Optional<Bson> getMin() {
        return Optional.ofNullable(min);
    }

    public Optional<Boolean> getReturnKey() {
        return Optional.ofNullable(returnKey);
    }

    public Optional<Boolean> getShowRecordId() {
        return Optional.ofNullable(showRecordId);
    }

    @Override
    public String toString() {
        return "ShellQueryInfo{" +
                "database='" + getDatabaseName() + '\'' +
                ", collection='" + getCollectionName() + '\'' +
                ", query=" + query +
                ", fields=" + fields +
                ", sort=" + sort +
                ", skip=" + skip +
                ", limit=" + limit +
                ", maxTimeMS=" + maxTimeMS +
                ", noCursorTimeout=" + noCursorTimeout +
                ", allowPartialResults=" + allowPartialResults +
                ", batchSize=" + batchSize +
                ", collation=" + collation +
                ", hint=" + hint +
                ", max=" + max +
                ", min=" + min +
                ", returnKey=" + returnKey +
                ", showRecordId=" + showRecordId +

                '}';
    }

}
