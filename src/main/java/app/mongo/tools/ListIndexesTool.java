/*
 * Exposes an MCP tool that lists the indexes of one collection and returns them as pretty-printed
 * JSON. call reads three string arguments, and listIndexes checks them before fetching the raw
 * index documents through MongoQueries. describeIndex turns each document into an ordered map:
 * name, key fields with readable directions, a derived index type, flags set to true, TTL, partial
 * filter, collation and wildcard projection. The list is wrapped with database, collection and a
 * count. MongoDB command errors with codes 13 and 26 get guidance messages; other failures are
 * logged and returned as error results.
 */
package app.mongo.tools;

import static app.mongo.query.ToolArgs.errorResult;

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

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.mcp.connection.ConnectionService;
import app.mongo.query.JsonSupport;
import app.mongo.query.MongoQueries;
import app.mongo.query.Namespace;
import app.mongo.query.DocumentConverter;
import app.mongo.query.ToolArgs;
import app.utils.connman.Connection2;

/**
 * The {@code list_indexes} MCP tool: lists all indexes on a MongoDB collection,
 * returning each index's key specification (with types), uniqueness, sparse/TTL
 * flags, TTL seconds, partial filter expression, collation, and hidden status.
 */
public class ListIndexesTool {

    /**
     * Used only to resolve the connection ID; assigned once in the constructor.
     */
    private final ConnectionService connections;

    /**
     * Creates the tool.
     *
     * @param connections the service that resolves connection IDs into live handles
     */
    public ListIndexesTool(ConnectionService connections) {
        this.connections = connections;
    }

    /** @return the MCP tool descriptor advertised to clients */
    public Tool describeTool() {
        // Insertion order of this LinkedHashMap is the order the schema shows the properties.
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("connectionId", Map.of(
                "type", "string",
                "description", "UUID of the MongoDB connection (from list_connections)"
        ));
        props.put("database", Map.of(
                "type", "string",
                "description", "Name of the database containing the collection"
        ));
        props.put("collection", Map.of(
                "type", "string",
                "description", "Name of the collection to list indexes for"
        ));

        // All three properties are required; the tool takes no optional inputs.
        var schema = new JsonSchema("object", props,
                List.of("connectionId", "database", "collection"),
                false, null, null);

        return Tool.builder()
                .name("list_indexes")
                .description("Lists all indexes on a MongoDB collection with key specs, types, "
                        + "and options (unique, sparse, TTL, partialFilter, collation, wildcard). "
                        + "Use list_connections first to get a valid connectionId, then "
                        + "list_databases to find database names, then list_collections to find "
                        + "collection names.")
                .inputSchema(schema)
                .build();
    }

    /** Validates parameters, lists the indexes via the connection manager, and
     *  formats them for display. */
    public CallToolResult call(CallToolRequest request) {
        try {
            // A null arguments map yields all-null fields, and listIndexes rejects them in its
            // checks.
            Map<String, Object> args = request.arguments();
            return listIndexes(new ListIndexesArgs(
                    args != null ? (String) args.get("connectionId") : null,
                    args != null ? (String) args.get("database") : null,
                    args != null ? (String) args.get("collection") : null));
        } catch (IllegalArgumentException e) {
            return errorResult("Invalid parameter: " + e.getMessage());
        } catch (Exception e) {
            // A non-string argument value fails its cast above and lands here as an unexpected
            // error rather than an invalid parameter.
            Logger.error(e, "Unexpected error in handle()");
            return errorResult("Unexpected error: " + e.getMessage());
        }
    }

    private CallToolResult listIndexes(ListIndexesArgs args) {
        try {
            // All three inputs are checked before the server is contacted, connection first, then
            // database, then collection.
            Connection2 conn = ToolArgs.requireConnection(connections, args.connectionId());
            requireDatabase(args.database());
            requireCollection(args.collection());

            List<Document> indexes = MongoQueries.listIndexes(
                    conn, new Namespace(args.database(), args.collection()));

            IndexListing listing = new IndexListing(indexes, args.database(), args.collection());
            IndexListResult result = buildIndexList(listing);
            String json = JsonSupport.getPrettyWriter().writeValueAsString(indexListToMap(result));

            return new CallToolResult(List.of(new TextContent(json)), false);

        } catch (MongoCommandException mce) {
            return mongoError(mce, args.collection());
        } catch (IllegalArgumentException e) {
            return errorResult("Invalid parameter: " + e.getMessage());
        } catch (JsonProcessingException e) {
            Logger.error(e, "Failed to serialize index list");
            return errorResult("Failed to serialize result: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(e, "Failed to list indexes");
            return errorResult("List indexes failed: " + e.getMessage());
        }
    }

    private void requireDatabase(String database) {
        if (database == null || database.isBlank()) {
            throw new IllegalArgumentException("database is required");
        }
    }

    private void requireCollection(String collection) {
        if (collection == null || collection.isBlank()) {
            throw new IllegalArgumentException("collection is required");
        }
    }

    private IndexListResult buildIndexList(IndexListing listing) {
        // Sized to the input; count is the number of described indexes, so an empty list gives
        // "indexes": [] and "count": 0.
        List<Map<String, Object>> indexes = new ArrayList<>(listing.indexes().size());
        for (Document doc : listing.indexes()) {
            indexes.add(describeIndex(doc));
        }
        return new IndexListResult(listing.database(), listing.collection(),
                indexes, indexes.size());
    }

    private Map<String, Object> indexListToMap(IndexListResult result) {
        // Output key order is database, collection, indexes, count.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("database", result.database());
        m.put("collection", result.collection());
        m.put("indexes", result.indexes());
        m.put("count", result.count());
        return m;
    }

    private Map<String, Object> describeIndex(Document indexDoc) {
        // Keys are added only when the index document has the matching data, so maps differ
        // between indexes. When all are present the order is name, key, type, unique, sparse,
        // hidden, expireAfterSeconds, isTTL, partialFilterExpression, collation,
        // wildcardProjection.
        Map<String, Object> info = new LinkedHashMap<>();

        // Name
        info.put("name", indexDoc.getString("name"));

        // Key specification
        putKeySpec(indexDoc, info);

        // Flags (unique, sparse, hidden)
        putFlags(indexDoc, info);

        // TTL
        putTtl(indexDoc, info);

        // Partial filter, wildcard projection, collation
        putDocField(indexDoc, info, "partialFilterExpression");
        putCollation(indexDoc, info);
        putDocField(indexDoc, info, "wildcardProjection");

        return info;
    }

    private void putKeySpec(Document indexDoc, Map<String, Object> info) {
        Document keyDoc = indexDoc.get("key", Document.class);
        if (keyDoc != null) {
            info.put("key", keySpecMap(keyDoc));
            info.put("type", indexType(keyDoc));
        }
    }

    /**
     * Numeric values are compared after intValue, so 1 or 1.0 becomes "ascending" and -1 becomes
     * "descending". Other numbers and string values such as "text" are kept as they are. Example:
     * {a:1, b:-1, c:"hashed"} maps to {a:"ascending", b:"descending", c:"hashed"}.
     */
    private Map<String, Object> keySpecMap(Document keyDoc) {
        Map<String, Object> keyMap = new LinkedHashMap<>(keyDoc.size());
        for (Map.Entry<String, Object> entry : keyDoc.entrySet()) {
            String field = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Number n) {
                int dir = n.intValue();
                keyMap.put(field, dir == 1 ? "ascending"
                        : dir == -1 ? "descending" : value);
            } else {
                keyMap.put(field, value);
            }
        }
        return keyMap;
    }

    private void putFlags(Document indexDoc, Map<String, Object> info) {
        // Each flag is written only when stored as true; false or absent leaves the key out, since
        // getBoolean returns null for a missing key.
        if (Boolean.TRUE.equals(indexDoc.getBoolean("unique"))) {
            info.put("unique", true);
        }
        if (Boolean.TRUE.equals(indexDoc.getBoolean("sparse"))) {
            info.put("sparse", true);
        }
        if (Boolean.TRUE.equals(indexDoc.getBoolean("hidden"))) {
            info.put("hidden", true);
        }
    }

    private void putTtl(Document indexDoc, Map<String, Object> info) {
        // Any non-null value counts, whatever its type, and isTTL is always written together with
        // it.
        Object expireAfterSeconds = indexDoc.get("expireAfterSeconds");
        if (expireAfterSeconds != null) {
            info.put("expireAfterSeconds", expireAfterSeconds);
            info.put("isTTL", true);
        }
    }

    private void putDocField(Document indexDoc, Map<String, Object> info, String field) {
        // Written only when the field holds a sub-document, converted to a plain map for JSON
        // output.
        Document sub = indexDoc.get(field, Document.class);
        if (sub != null) {
            info.put(field, DocumentConverter.toMap(sub));
        }
    }

    /**
     * Only locale and strength are copied, so other collation options are not shown; locale is
     * null if the collation has none.
     */
    private void putCollation(Document indexDoc, Map<String, Object> info) {
        Document collationDoc = indexDoc.get("collation", Document.class);
        if (collationDoc == null) {
            return;
        }
        Map<String, Object> coll = new LinkedHashMap<>();
        coll.put("locale", collationDoc.getString("locale"));
        if (collationDoc.containsKey("strength")) {
            coll.put("strength", collationDoc.getInteger("strength"));
        }
        info.put("collation", coll);
    }

    /**
     * The first string-valued key wins, then any field containing "$**", then the field count.
     * Example: {a:1} gives single, {a:1, b:1} gives compound, {"$**":1} gives wildcard,
     * {a:"hashed", b:1} gives hashed, and an empty key gives unknown.
     */
    private String indexType(Document keyDoc) {
        if (keyDoc == null || keyDoc.isEmpty()) {
            return "unknown";
        }

        // Check for special index types (string key values such as text, 2dsphere, 2d, hashed)
        String special = firstSpecType(keyDoc);
        if (special != null) {
            return special;
        }

        // Check for wildcard indexes
        for (String field : keyDoc.keySet()) {
            if (field.contains("$**")) {
                return "wildcard";
            }
        }

        return keyDoc.size() == 1 ? "single" : "compound";
    }

    /**
     * Returns the first string value in the key document's iteration order. Every switch branch
     * returns that same string, so an unnamed value such as "geoHaystack" is returned unchanged;
     * with no string values the result is null.
     */
    private String firstSpecType(Document keyDoc) {
        for (Object val : keyDoc.values()) {
            if (!(val instanceof String)) {
                continue;
            }
            return switch ((String) val) {
                case "text" -> "text";
                case "2dsphere" -> "2dsphere";
                case "2d" -> "2d";
                case "hashed" -> "hashed";
                default -> (String) val;
            };
        }
        return null;
    }

    private CallToolResult mongoError(MongoCommandException mce, String collection) {
        // Code 13 is reported as a missing listIndexes privilege and code 26 as a missing
        // collection; neither is logged. Any other code is logged and the server's message is
        // returned.
        if (mce.getErrorCode() == 13) {
            return errorResult("Access denied: listing indexes on collection '"
                    + collection + "' requires the 'listIndexes' privilege. "
                    + "Please ensure your user has the appropriate role "
                    + "(e.g., 'read' or 'readWrite' on this database).");
        }
        if (mce.getErrorCode() == 26) {
            return errorResult("Collection not found: '" + collection
                    + "' does not exist. Use list_collections to see available collections.");
        }
        Logger.error(mce, "MongoDB command error listing indexes");
        return errorResult("MongoDB error: " + mce.getErrorMessage());
    }
}
