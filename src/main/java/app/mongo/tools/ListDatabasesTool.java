package app.mongo.tools;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.modelcontextprotocol.spec.McpSchema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;

import org.pmw.tinylog.Logger;

import app.mcp.connection.ConnectionService;
import app.mongo.query.DatabaseInfo;
import app.mongo.query.JsonSupport;
import app.mongo.query.MongoQueries;
import app.mongo.query.ToolArgs;
import app.utils.connman.Connection2;

/**
 * MCP tool that lists all databases on a MongoDB server with their sizes and optional collection counts.
 *
 * <h2>Purpose</h2>
 * <p>
 * Queries MongoDB {@code listDatabases} via {@link MongoQueries#listDatabases(Connection2)} and
 * optionally collects collection counts per database via {@link MongoQueries#countCollections(Connection2, String)}.
 * Routes through {@link ConnectionService} to locate the correct connection, computes a
 * total size summary, and formats the response as JSON.
 *
 * <h2>Responsibilities</h2>
 * <ul>
 *   <li>Parse MCP arguments into {@link ListDatabasesArgs}</li>
 *   <li>Locate connection via {@link ConnectionService} using connectionId</li>
 *   <li>Call {@link MongoQueries#listDatabases(Connection2)} to retrieve all databases</li>
 *   <li>Build a {@link DatabaseSummary} with per-DB entries and total size</li>
 *   <li>Optionally collect collection counts via {@link MongoQueries#countCollections(Connection2, String)}</li>
 *   <li>Emit a performance warning when collection counts are requested for many databases</li>
 *   <li>Format output as pretty-printed JSON</li>
 * </ul>
 *
 * <h2>Input Schema</h2>
 * <p>Schema available via {@link #toolDefinition()}</p>
 *
 * <h3>Required Parameters</h3>
 * <ul>
 *   <li>{@code connectionId} - UUID of the MongoDB connection (from list_connections)</li>
 * </ul>
 *
 * <h3>Optional Parameters</h3>
 * <ul>
 *   <li>{@code includeCollectionCounts} - If true, queries each DB for collection count
 *       (default: false). Warning: enabling this with many databases adds query overhead.</li>
 * </ul>
 *
 * <h2>Output Schema</h2>
 * <p>Returns JSON response with:</p>
 * <ul>
 *   <li>{@code databases} - Array of database info objects, each containing:
 *       <ul>
 *         <li>{@code name} - Database name</li>
 *         <li>{@code sizeOnDisk} - Size in bytes (on-disk)</li>
 *         <li>{@code sizeFormatted} - Human-readable size</li>
 *         <li>{@code empty} - Whether the database is empty</li>
 *         <li>{@code collectionCount} - Number of collections (only if includeCollectionCounts=true)</li>
 *       </ul>
 *   </li>
 *   <li>{@code totalCount} - Total number of databases listed</li>
 *   <li>{@code totalSizeOnDisk} - Sum of all database sizes in bytes</li>
 *   <li>{@code totalSizeFormatted} - Human-readable total size</li>
 *   <li>{@code warnings} - Optional array of performance warnings
 *       (only present when includeCollectionCounts=true with many databases)</li>
 * </ul>
 *
 * <h2>Safety Guardrails</h2>
 * <ul>
 *   <li><b>Performance warning:</b> Warning emitted if includeCollectionCounts=true with >20 databases</li>
 *   <li><b>Read-only:</b> No data modification, only inspection</li>
 * </ul>
 */
public class ListDatabasesTool {

    private final ConnectionService connectionRegistry;

    public ListDatabasesTool(ConnectionService connectionRegistry) {
        this.connectionRegistry = connectionRegistry;
    }

    public McpSchema.Tool toolDefinition() {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("connectionId", Map.of(
                "type", "string",
                "description", "UUID of the MongoDB connection (from list_connections)"));
        properties.put("includeCollectionCounts", Map.of(
                "type", "boolean",
                "description", "If true, includes the number of collections in each database. " +
                        "Requires an additional listCollections call per database. Optional, default false."));

        McpSchema.JsonSchema inputSchema = new McpSchema.JsonSchema(
                "object",
                properties,
                List.of("connectionId"),
                false,
                null,
                null);

        return McpSchema.Tool.builder()
                .name("list_databases")
                .description("Lists all MongoDB databases on the server with their names, sizes, " +
                        "and optional collection counts. Use list_connections first to get a valid connectionId. " +
                        "Set includeCollectionCounts=true for richer output (slower: one extra query per database).")
                .inputSchema(inputSchema)
                .build();
    }

    /**
     * Handles an MCP {@code tools/call} request for this tool.
     *
     * @param request the MCP request carrying the tool name and arguments
     * @return the MCP result containing either a JSON response or an error message
     */
    public McpSchema.CallToolResult call(McpSchema.CallToolRequest request) {
        try {
            Map<String, Object> args = request.arguments();
            // Missing arguments map yields null fields; the null connectionId is then rejected by
            // requireConnection.
            ListDatabasesArgs listArgs = new ListDatabasesArgs(
                    args != null ? (String) args.get("connectionId") : null,
                    args != null ? ToolArgs.toBoolean(args.get("includeCollectionCounts")) : null);
            return execute(listArgs);

        } catch (IllegalArgumentException e) {
            return ToolArgs.errorResult("Invalid parameter: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(e, "Unexpected error in handle()");
            return ToolArgs.errorResult("Unexpected error: " + e.getMessage());
        }
    }

    private McpSchema.CallToolResult execute(ListDatabasesArgs args) {
        try {
            Connection2 conn = ToolArgs.requireConnection(connectionRegistry, args.connectionId());

            // Null or false means counts are skipped; only an explicit true enables them.
            boolean includeCounts = Boolean.TRUE.equals(args.includeCollectionCounts());

            List<DatabaseInfo> databases = MongoQueries.listDatabases(conn);

            DatabaseSummary summary = aggregate(new DatabaseListing(databases, conn, includeCounts));

            String json = JsonSupport.getPrettyWriter()
                    .writeValueAsString(toResponse(summary));
            return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(json)), false);

        } catch (IllegalArgumentException e) {
            return ToolArgs.errorResult("Invalid parameter: " + e.getMessage());
        } catch (JsonProcessingException e) {
            Logger.error(e, "Failed to serialize database list");
            return ToolArgs.errorResult("Failed to serialize result: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(e, "Failed to list databases");
            return ToolArgs.errorResult("List databases failed: " + e.getMessage());
        }
    }

    /**
     * Builds per-database entries and the total size; with counts enabled this makes one
     * countCollections query per database, in sequence.
     */
    private DatabaseSummary aggregate(DatabaseListing input) {
        List<DatabaseInfo> databases = input.databases();

        long totalSizeOnDisk = 0L;
        for (DatabaseInfo db : databases) {
            // Zero or negative sizes are left out of the total so an unknown size cannot lower it;
            // the entry still shows the raw value.
            if (db.sizeOnDisk() > 0) {
                totalSizeOnDisk += db.sizeOnDisk();
            }
        }

        List<Map<String, Object>> dbEntries = new ArrayList<>();
        for (DatabaseInfo db : databases) {
            dbEntries.add(toDatabaseEntry(db, input.connection(), input.includeCollectionCounts()));
        }

        return new DatabaseSummary(dbEntries, totalSizeOnDisk, input.includeCollectionCounts());
    }

    private Map<String, Object> toDatabaseEntry(DatabaseInfo db,
                                                Connection2 conn, boolean includeCounts) {
        Map<String, Object> dbMap = new LinkedHashMap<>();
        dbMap.put("name", db.name());
        dbMap.put("sizeOnDisk", db.sizeOnDisk());
        dbMap.put("sizeFormatted", ToolArgs.formatBytes(db.sizeOnDisk()));
        dbMap.put("empty", db.empty());

        if (includeCounts) {
            // A database whose collections cannot be listed simply omits collectionCount; the
            // listing does not fail.
            findCollectionCount(conn, db.name())
                    .ifPresent(count -> dbMap.put("collectionCount", count));
        }
        return dbMap;
    }

    private OptionalLong findCollectionCount(Connection2 conn, String dbName) {
        OptionalLong count = MongoQueries.countCollections(conn, dbName);
        if (count.isEmpty()) {
            Logger.debug("Could not list collections for database {}", dbName);
        }
        return count;
    }

    private Map<String, Object> toResponse(DatabaseSummary summary) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("databases", summary.databases());
        result.put("totalCount", summary.databases().size());
        result.put("totalSizeOnDisk", summary.totalSizeOnDisk());
        result.put("totalSizeFormatted", ToolArgs.formatBytes(summary.totalSizeOnDisk()));

        int dbCount = summary.databases().size();
        // Warning is informational only: all counts have already been queried when it is added.
        // Example: 25 databases gives "requires 25 additional queries".
        if (summary.includeCollectionCounts() && dbCount > 20) {
            result.put("warnings", List.of(
                    "includeCollectionCounts=true with " + dbCount +
                            " databases requires " + dbCount + " additional queries and may be slow."));
        }
        return result;
    }
}
