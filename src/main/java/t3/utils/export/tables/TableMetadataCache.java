/*
 * Answers the tree nodes' queries about catalogs, schemas, table types and tables for one
 * connection. Every query first calls loadAllTables, which on its first call alone tries to fetch
 * every table at once and completes loadFuture with whether that worked. After a successful fetch,
 * answers are filtered from the in-memory list. Otherwise each query goes to the connection, with
 * a time limit on fetchTables and a broader answer when it times out.
 */
package t3.utils.export.tables;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.Catalog;
import t3.sqlnosql.connection.SqlSchema;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlTable;

/**
 * Table metadata of a connection for populating the ConnectionTree
 *
 * Tries to load all tables once; if that is skipped or times out, catalogs, schemas, types and
 * tables are fetched on demand.
 */
class TableMetadataCache {
    private final SqlConnection connection;
    /**
     * Null until a prefetch succeeds, and null from then on if the prefetch is skipped or fails,
     * which sends every query down its on-demand branch.
     */
    private List allTables = null;
    /**
     * Set before fetching so that a slow or failing prefetch is not repeated by later queries.
     */
    private boolean loadAttempted = false;
    private CompletableFuture<Boolean> loadFuture = new CompletableFuture<>();

    public TableMetadataCache(SqlConnection connection) {
        this.connection = connection;
    }

    final CompletableFuture<Boolean> getLoadFuture() {
        return loadFuture;
    }

    private void loadAllTables() {
        if (loadAttempted) return;
        try {
            loadAttempted = true;
            // No prefetch for Oracle, nor for MSSQL/Sybase without a database
            SqlFormat format = connection.getConnectionInfo().getSqlFormat();
            // && binds before ||, so this reads as (MSSQL or Sybase without a database) or Oracle.
            if ((format.isMSSQL() || format.isSybase()) && connection.getConnectionInfo().getDatabase().isEmpty()
                    || format == SqlFormat.ORACLE) {
                loadFuture.complete(false);
                return;
            }

            // Null catalog, schema and types ask for every table; going past the given limit leads
            // to the timeout catch below.
            allTables = connection.fetchTables(null, null, (String[]) null, 5000L);
            loadFuture.complete(true);
        } catch (TimeoutException e) {
            loadFuture.complete(false);
            Logger.debug("Loading all tables took too long. Fallback into fetching on demand");
        } finally {
            // Completes the future when the prefetch failed otherwise; no effect once completed.
            loadFuture.complete(false);
        }
    }

    final Set getTypes(String catalog, String schema) {
        loadAllTables();
        // Prefetched mode gives the types of matching tables with nulls dropped and duplicates
        // merged by the Set, e.g. TABLE, TABLE, VIEW gives {TABLE, VIEW}.
        if (allTables != null) {
            Stream stream = allTables.stream();

            // Filter by catalog
            if (catalog != null) {
                // A null catalog or schema means that level is not filtered.
                stream = stream.filter(uo -> ((SqlTable)uo).getCatalog().equals(catalog));
            }

            // Filter by schema
            if (schema != null) {
                stream = stream.filter(uo -> ((SqlTable)uo).getSchema().equals(schema));
            }

            // Get types
            return (Set) stream.map(uo -> ((SqlTable)uo).getType())
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        } else {
            try {
                return (Set) connection.fetchTables(catalog, schema, (String[]) null, 2000L).stream()
                    .map(t -> t.getType())
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
            } catch (TimeoutException e) {
                Logger.debug("Reading types from tables took too long. Returning all types instead.");
                // This fallback lists every type the connection knows, not only those in this
                // catalog or schema, so a type node may end up with no tables.
                return connection.getTableTypes();
            }
        }
    }

    final List getCatalogNames() {
        loadAllTables();
        if (allTables != null) {
            // Distinct in first-seen order but not sorted, unlike getSchemaNames.
            return (List) allTables.stream()
                .map(uo -> ((SqlTable)uo).getCatalog())
                .distinct()
                .collect(Collectors.toList());
        } else {
            return (List) connection.getCatalogs().stream()
                .map(Catalog::getName)
                .collect(Collectors.toList());
        }
    }

    final List getSchemaNames() {
        loadAllTables();
        if (allTables != null) {
            return (List) allTables.stream()
                .map(uo -> ((SqlTable)uo).getSchema())
                .distinct()
                .sorted()
                .collect(Collectors.toList());
        } else {
            return (List) connection.getSchemas().stream()
                .map(SqlSchema::getName)
                .sorted(String::compareTo)
                .collect(Collectors.toList());
        }
    }

    final List getSchemasForCatalog(String catalog) {
        loadAllTables();
        if (allTables != null) {
            Stream stream = allTables.stream();

            // Filter by catalog
            if (catalog != null) {
                stream = stream.filter(uo -> ((SqlTable)uo).getCatalog().equals(catalog));
            }

            // Get schemas
            return (List) stream.map(uo -> ((SqlTable)uo).getSchema())
                .distinct()
                .collect(Collectors.toList());
        } else {
            try {
                // Schemas are derived from the catalog's tables, so in this mode a schema with no
                // tables is not listed.
                return (List) connection.fetchTables(catalog, null, (String[]) null, 2000L).stream()
                    .map(SqlTable::getSchema)
                    .distinct()
                    .collect(Collectors.toList());
            } catch (TimeoutException e) {
                Logger.debug("Reading schemas from tables took too long. Returning all schemas instead.");
                // On timeout this returns all schemas of the connection, sorted and not limited to
                // this catalog.
                return getSchemaNames();
            }
        }
    }

    final List getTables(String catalog, String schema, String type) {
        loadAllTables();
        if (allTables != null) {
            Stream stream = allTables.stream();

            // Filter by catalog
            if (catalog != null) {
                // Calling equals on the argument means a table whose catalog, schema or type is
                // null is excluded whenever that filter is set.
                stream = stream.filter(uo -> catalog.equals(((SqlTable)uo).getCatalog()));
            }

            // Filter by schema
            if (schema != null) {
                stream = stream.filter(uo -> schema.equals(((SqlTable)uo).getSchema()));
            }

            // Filter by type
            if (type != null) {
                stream = stream.filter(uo -> type.equals(((SqlTable)uo).getType()));
            }

            return (List) stream.collect(Collectors.toList());
        } else {
            // The on-demand path asks for tables of any name (LIKE pattern "%"), limited to the
            // single requested type.
            return connection.getTables(catalog, schema, "%", new String[]{type});
        }
    }
}
