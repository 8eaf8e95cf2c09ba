/*
 * Implements the "list_collections" tool, which returns each collection of one database with its
 * type, a few creation options and, on request, per-collection storage statistics. handle turns
 * raw arguments into a ListCollectionsArgs record. listCollections checks the connection and
 * database, reads the catalog, and wraps the collections, connection and flags in a
 * CollectionListing that describeCollection consults for each entry. buildResult collects the
 * per-collection maps, and toResultMap adds the total and a possible slowness warning before
 * serialization. A statistics failure affects only its own collection, while catalog and command
 * failures become error results.
 */
package app.mongo.tools;

import static app.mongo.query.ToolArgs.errorResult;
import static app.mongo.query.ToolArgs.formatBytes;
import static app.mongo.query.ToolArgs.getStatLong;
import static app.mongo.query.ToolArgs.requireConnection;
import static app.mongo.query.ToolArgs.toBoolean;
import static app.mongo.query.JsonSupport.getPrettyWriter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.mongodb.MongoCommandException;

import io.modelcontextprotocol.spec.McpSchema.CallToolRequest;
import io.modelcontextprotocol.spec.McpSchema.CallToolResult;
import io.modelcontextprotocol.spec.McpSchema.JsonSchema;
import io.modelcontextprotocol.spec.McpSchema.TextContent;
import io.modelcontextprotocol.spec.McpSchema.Tool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonDocument;
import org.pmw.tinylog.Logger;

import app.mcp.connection.ConnectionService;
import app.utils.connman.Connection2;
import app.utils.connman.StatsService;
import t3.utils.connman.catalog.CollectionCatalog;
import t3.utils.connman.catalog.CollectionInfo;
import t3.utils.connman.catalog.CollectionType;
import dbdoc.utils.document.DocumentRoot;

public class ListCollectionsTool {
    /**
     * This timeout goes to every per-collection stats request, so a listing with includeStats
     * makes one bounded request per collection, one after another.
     */
    private static final int STATS_TIMEOUT_MS = 5000;
    /**
     * Above this many collections, a listing with includeStats gets a warning: 50 collections get
     * none, 51 get one.
     */
    private static final int MAX_WARN_COLLECTIONS = 50;

    private final ConnectionService connections;

    public ListCollectionsTool(ConnectionService connections) {
        this.connections = connections;
    }

    public Tool buildTool() {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("connectionId", Map.of(
                "type", "string",
                "description", "UUID of the MongoDB connection (from list_connections)"
        ));
        properties.put("database", Map.of(
                "type", "string",
                "description", "Name of the database to list collections for"
        ));
        properties.put("includeStats", Map.of(
                "type", "boolean",
                "description", "If true, includes document count, size, storage size, and index count "
                        + "for each collection. Requires one additional server query per collection. Optional, default false."
        ));

        JsonSchema schema = new JsonSchema("object", properties, List.of("connectionId", "database"), false, null, null);

        return Tool.builder()
                .name("list_collections")
                .description("Lists all collections in a MongoDB database with names, types, and optional statistics. "
                        + "Use list_connections first to get a valid connectionId, then list_databases to find database names. "
                        + "Set includeStats=true to include document counts and sizes for each collection (requires one additional "
                        + "server query per collection; may be slow for databases with many collections).")
                .inputSchema(schema)
                .build();
    }

    public CallToolResult handle(CallToolRequest request) {
        try {
            Map<String, Object> args = request.arguments();
            // With no arguments map every field is null, and the checks in listCollections then
            // deal with the missing values. includeStats stays null when it is absent.
            ListCollectionsArgs parsedArgs = new ListCollectionsArgs(
                    args != null ? (String) args.get("connectionId") : null,
                    args != null ? (String) args.get("database") : null,
                    args != null ? toBoolean(args.get("includeStats")) : null
            );
            return listCollections(parsedArgs);
        } catch (IllegalArgumentException e) {
            return errorResult("Invalid parameter: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(e, "Unexpected error in handle()");
            return errorResult("Unexpected error: " + e.getMessage());
        }
    }

    private CallToolResult listCollections(ListCollectionsArgs args) {
        try {
            // The connection is resolved before the database name is checked, so a connection
            // problem is reported ahead of a missing database.
            Connection2 connection = requireConnection(connections, args.connectionId());
            String database = requireDatabase(args.database());
            // Boolean.TRUE.equals turns a null or false flag into false, so statistics are off
            // unless the caller explicitly passes true.
            boolean includeStats = Boolean.TRUE.equals(args.includeStats());

            // The catalog is read once up front. Statistics, if requested, are fetched afterwards
            // one collection at a time.
            java.util.List<CollectionInfo> collections = CollectionCatalog
                    .instance()
                    .list(connection, database);

            CollectionListing listing = new CollectionListing(collections, connection, database, includeStats);
            CollectionListResult result = buildResult(listing, database);

            String json = getPrettyWriter().writeValueAsString(toResultMap(result, includeStats));
            return new CallToolResult(
                    List.of(new TextContent(json)),
                    false
            );
        } catch (MongoCommandException e) {
            // Server command failures get their own mapping, which uses the database name in its
            // message.
            return handleCommandError(e, args.database());
        } catch (IllegalArgumentException e) {
            return errorResult("Invalid parameter: " + e.getMessage());
        } catch (JsonProcessingException e) {
            Logger.error(e, "Failed to serialize collection list");
            return errorResult("Failed to serialize result: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(e, "Failed to list collections");
            return errorResult("List collections failed: " + e.getMessage());
        }
    }

    private String requireDatabase(String database) {
        if (database == null || database.isBlank()) {
            throw new IllegalArgumentException("database is required");
        }
        return database;
    }

    private CollectionListResult buildResult(CollectionListing listing, String database) {
        List<Map<String, Object>> collectionInfos = new ArrayList<>();

        // Collections keep the catalog's order. totalCount is taken from this list's size, so it
        // always equals the number of entries returned.
        for (CollectionInfo collection : listing.collections()) {
            Map<String, Object> info = describeCollection(collection, listing);
            collectionInfos.add(info);
        }

        return new CollectionListResult(
                database,
                collectionInfos,
                collectionInfos.size()
        );
    }

    private Map<String, Object> describeCollection(CollectionInfo collection, CollectionListing listing) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", collection.name);
        info.put("type", typeLabel(collection.type));

        applyOptions(collection.options, info);

        if (listing.includeStats()) {
            addStats(listing.connection(), listing.database(), collection.name, info);
        }

        return info;
    }

    /**
     * Only views and time-series collections get a distinct label. A null type and plain,
     * clustered and other collections all report as "collection".
     */
    private String typeLabel(CollectionType type) {
        if (type == null) {
            return "collection";
        }
        return switch (type) {
            case VIEW -> "view";
            case TIMESERIES -> "timeseries";
            case COLLECTION, CLUSTERED_COLLECTION, OTHER -> "collection";
        };
    }

    /**
     * Only the capped flag and the viewOn source are copied; other options are dropped. The BSON
     * accessors expect a boolean and a string, and a value of another type throws. That exception
     * is not caught here, so it ends the whole listing in the general failure result.
     */
    private void applyOptions(BsonDocument options, Map<String, Object> info) {
        if (options == null || options.isEmpty()) {
            return;
        }

        if (options.containsKey("capped")) {
            info.put("capped", options.getBoolean("capped").getValue());
        }

        if (options.containsKey("viewOn")) {
            info.put("viewOn", options.getString("viewOn").getValue());
        }
    }

    private void addStats(
            Connection2 connection,
            String database,
            String collectionName,
            Map<String, Object> info
    ) {
        // Every failure inside this block is logged at debug level and swallowed. A collection
        // whose statistics can't be read is still listed, only without its stat fields.
        try {
            StatsService statsService = connection.statsService();
            // A connection without a stats service skips statistics for every collection, leaving
            // only a debug log line for each one.
            if (statsService == null) {
                Logger.debug("Statistics not available for connection");
                return;
            }

            Pair<DocumentRoot, ?> result =
                    statsService.collectionStats(database, collectionName, STATS_TIMEOUT_MS);

            // Only the first element of the pair, the stats document, is used. The second element
            // is ignored.
            if (result == null || result.getFirst() == null) {
                Logger.debug("No stats available for collection {}.{}", database, collectionName);
                return;
            }

            DocumentRoot stats = result.getFirst();
            addStatFields(stats, info);

        } catch (Exception e) {
            Logger.debug("Could not get stats for collection {}.{}: {}",
                    database, collectionName, e.getMessage());
        }
    }

    /**
     * Reads "count" into documentCount and "nindexes" into indexCount. Each size is emitted twice:
     * as the raw number and as the string formatBytes builds from it.
     */
    private void addStatFields(DocumentRoot stats, Map<String, Object> info) {
        info.put("documentCount", getStatLong(stats, "count"));

        long size = getStatLong(stats, "size");
        info.put("size", size);
        info.put("sizeFormatted", formatBytes(size));

        long storageSize = getStatLong(stats, "storageSize");
        info.put("storageSize", storageSize);
        info.put("storageSizeFormatted", formatBytes(storageSize));

        info.put("indexCount", getStatLong(stats, "nindexes"));
    }

    private Map<String, Object> toResultMap(CollectionListResult result, boolean includeStats) {
        Map<String, Object> output = new LinkedHashMap<>();
        output.put("database", result.database());
        output.put("collections", result.collections());
        output.put("totalCount", result.totalCount());

        // The warning is added after the statistics have already been fetched, so it explains a
        // slow response rather than preventing one.
        if (includeStats && result.totalCount() > MAX_WARN_COLLECTIONS) {
            output.put("warnings", List.of(
                    "includeStats=true with " + result.totalCount()
                            + " collections may be slow (requires one query per collection)."
            ));
        }

        return output;
    }

    private CallToolResult handleCommandError(MongoCommandException e, String database) {
        // Error code 13 becomes an access-denied message that names the required privilege, and it
        // is not logged. Any other code is logged, and the server's message is passed through.
        if (e.getErrorCode() == 13) {
            return errorResult("Access denied: listing collections on database '" + database
                    + "' requires the 'listCollections' privilege. " +
                    "Please ensure your user has the appropriate role (e.g., 'read' or 'readWrite' on this database).");
        }
        Logger.error(e, "MongoDB command error listing collections");
        return errorResult("MongoDB error: " + e.getErrorMessage());
    }

}
