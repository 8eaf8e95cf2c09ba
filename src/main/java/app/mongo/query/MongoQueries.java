/*
 * Runs read operations against a connection: paged finds, query explains, database listings with
 * sizes, collection counts and index listings. Every public method first rejects null arguments.
 * Both find and explain build a NamespaceKey from the namespace's database and collection plus the
 * filter, projection and sort. Only find adds skip, limit and a time limit.
 */
package app.mongo.query;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.utils.connman.Connection2;
import app.utils.connman.StatsCache;
import t3.utils.connman.catalog.CollectionCatalog;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.query.model.NamespaceKey;

public final class MongoQueries {
    private static final int TIMEOUT_MILLIS = 100;

    private MongoQueries() {
    }

    public static List findDocuments(Connection2 connection, Namespace namespace, FindBuilder spec) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(namespace, "ref must not be null");
        Objects.requireNonNull(spec, "spec must not be null");
        Pagination pagination = spec.getPagination();
        // Skip and limit come from the pagination, and the time limit is the spec's timeout
        // converted with toMillis.
        NamespaceKey query = NamespaceKey.of(connection, namespace.getDatabase(), namespace.getCollection()).withFilter(spec.getFilter(), spec.getProjection()).withSort(spec.getSort()).withSkip(pagination.getSkip()).withLimit(pagination.getLimit()).withMaxTimeMillis(spec.getTimeout().toMillis());
        List arrayList = new ArrayList(pagination.getLimit());
        try {
            // Reading stops when the results run out or when pagination no longer accepts the
            // current count. The finally block closes the query even if iteration throws.
            while (query.hasNext() && pagination.accepts(arrayList.size())) {
                arrayList.add(query.next());
            }
        } finally {
            query.close();
        }
        return arrayList;
    }

    public static t3.utils.explain.ExecutionPlan explain(Connection2 connection, Namespace namespace, ExplainSpec spec) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(namespace, "ref must not be null");
        Objects.requireNonNull(spec, "spec must not be null");
        // Unlike findDocuments, this applies no skip, limit or time limit to the explained query.
        return NamespaceKey.of(connection, namespace.getDatabase(), namespace.getCollection()).withFilter(spec.getFilter(), spec.getProjection()).withSort(spec.getSort()).explain(spec.getVerbosity());
    }

    public static List listDatabases(Connection2 connection) {
        Objects.requireNonNull(connection, "connection must not be null");
        List names = connection.getDatabaseNames();
        // A null name list is treated as having no databases.
        if (names == null) {
            return Collections.emptyList();
        }
        StatsCache statsCache = connection.getStatsCache();
        ArrayList arrayList = new ArrayList(names.size());
        for (String name : (List<String>) names) {
            long databaseSize = getDatabaseSize(statsCache, name);
            // The flag is set only when the size is exactly 0; an unknown size of -1 leaves it
            // false.
            arrayList.add(new DatabaseInfo(name, databaseSize, databaseSize == 0));
        }
        return arrayList;
    }

    // Only uses stats that are already loaded; -1 means the size is not known yet.
    private static long getDatabaseSize(StatsCache statsCache, String databaseName) {
        long longValue;
        // An absent or unfinished future returns -1 at once, so listing never waits for stats to
        // load. The 100 ms get applies only to a future that has already finished.
        ListenableFuture statsFuture = statsCache.getStatsFuture(databaseName);
        if (statsFuture == null || !statsFuture.isDone()) {
            return -1L;
        }
        try {
            DocumentRoot documentRoot = (DocumentRoot) statsFuture.get(100L, TimeUnit.MILLISECONDS);
            if (documentRoot == null) {
                return -1L;
            }
            // sizeOnDisk is preferred and storageSize is the fallback. If neither is a number, or
            // the stats or the fetch fail, the result is -1.
            Object fieldValue = documentRoot.getValueByName("sizeOnDisk");
            if (fieldValue instanceof Number) {
                longValue = ((Number) fieldValue).longValue();
                return longValue;
            }
            Object fieldValue2 = documentRoot.getValueByName("storageSize");
            if (!(fieldValue2 instanceof Number)) {
                return -1L;
            }
            return ((Number) fieldValue2).longValue();
        } catch (TimeoutException | ExecutionException | InterruptedException unused) {
            return -1L;
        }
    }

    public static OptionalLong countCollections(Connection2 connection, String databaseName) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(databaseName, "databaseName must not be null");
        // Any failure while listing collections becomes an empty OptionalLong instead of an
        // exception.
        try {
            return OptionalLong.of(CollectionCatalog.getInstance().listCollections(connection, databaseName).size());
        } catch (Exception unused) {
            return OptionalLong.empty();
        }
    }

    public static List listIndexes(Connection2 connection, Namespace namespace) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(namespace, "ref must not be null");
        return CollectionCatalog.getInstance().listIndexes(connection, namespace.getDatabase(), namespace.getCollection());
    }
}
