package app.mongo.tools;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.MongoExecutionTimeoutException;

import io.modelcontextprotocol.spec.McpSchema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.mcp.connection.ConnectionService;
import app.mongo.query.DocumentConverter;
import app.mongo.query.FindBuilder;
import app.mongo.query.JsonSupport;
import app.mongo.query.MaxTimeOption;
import app.mongo.query.MongoQueries;
import app.mongo.query.Namespace;
import app.mongo.query.Pagination;
import app.mongo.query.ToolArgs;
import app.utils.connman.Connection2;

/**
 * MCP tool that executes a {@code find()} query on a collection and returns documents as JSON.
 *
 * <h2>Purpose</h2>
 * <p>
 * Wraps {@link MongoQueries#findDocuments} with MCP-specific argument parsing,
 * input mapping, and output formatting. Handles JSON argument parsing, default
 * value application, document truncation for oversized results, and pagination
 * metadata.
 *
 * <h2>Responsibilities</h2>
 * <ul>
 *   <li>Parse MCP arguments into a {@link FindRequest} via {@code QueryOptions}
 *       and {@code PaginationArgs}</li>
 *   <li>Apply defaults: limit=50 (max), timeout=30s</li>
 *   <li>Execute the query via {@link MongoQueries#findDocuments} and truncate any document
 *       exceeding the 4KB size limit</li>
 *   <li>Limit results to 50 documents max</li>
 *   <li>Format results as pretty-printed JSON</li>
 *   <li>Include metadata (count, limit, skip) in results</li>
 *   <li>Enforce safety guardrails with informative error messages</li>
 * </ul>
 *
 * <h2>Input Schema</h2>
 * <p>Schema available via {@link #toolDefinition()}</p>
 *
 * <h3>Required Parameters</h3>
 * <ul>
 *   <li>{@code connectionId} - UUID of the MongoDB connection (from list_connections)</li>
 *   <li>{@code database} - Database name to query</li>
 *   <li>{@code collection} - Collection name to query</li>
 * </ul>
 *
 * <h3>Optional Parameters</h3>
 * <ul>
 *   <li>{@code filter} - JSON query filter (default: {@code {}} for all documents)</li>
 *   <li>{@code sort} - JSON sort specification (e.g., {@code {"createdAt": -1}})</li>
 *   <li>{@code projection} - JSON field projection (e.g., {@code {"name": 1, "_id": 0}})</li>
 *   <li>{@code limit} - Max documents to return (1-50, default 50)</li>
 *   <li>{@code skip} - Documents to skip for pagination (default 0)</li>
 * </ul>
 *
 * <h2>Output Schema</h2>
 * <p>Returns JSON response with:</p>
 * <ul>
 *   <li>{@code database} - Database name</li>
 *   <li>{@code collection} - Collection name</li>
 *   <li>{@code filter} - Applied filter criteria</li>
 *   <li>{@code metadata} - Query results metadata
 *       <ul>
 *         <li>{@code count} - Number of documents returned</li>
 *         <li>{@code limit} - Applied limit</li>
 *         <li>{@code skip} - Applied skip offset (only shown if > 0)</li>
 *         <li>{@code truncatedDocuments} - Count of docs truncated (only shown if > 0)</li>
 *         <li>{@code note} - Truncation notice (only shown if docs were truncated)</li>
 *       </ul>
 *   </li>
 *   <li>{@code guardrails} - Active safety limits
 *       <ul>
 *         <li>{@code maxDocuments} - Hard limit on returned docs</li>
 *         <li>{@code maxDocumentSizeBytes} - Per-document size limit</li>
 *         <li>{@code timeoutSeconds} - Query timeout</li>
 *       </ul>
 *   </li>
 *   <li>{@code documents} - Array of query result documents</li>
 * </ul>
 *
 * <h2>Safety Guardrails</h2>
 * <ul>
 *   <li><b>Maximum documents:</b> 50 per query (enforced via the query limit)</li>
 *   <li><b>Document size limit:</b> 4KB per document (truncated with marker if exceeded)</li>
 *   <li><b>Query timeout:</b> 30 seconds (enforced via MongoDB MaxTime)</li>
 *   <li><b>Read-only:</b> No data modification operations (execute only, no writes)</li>
 * </ul>
 *
 * @see MongoQueries#findDocuments for the execution delegate
 * @see QueryOptions for the filter/sort/projection container
 * @see FindBuilder for building the find request
 */
public class FindDocumentsTool {

    /**
     * Hard cap on returned documents; also the default when limit is omitted or zero, and reported
     * back as maxDocuments in the guardrails block.
     */
    private static final int MAX_LIMIT = 50;
    /**
     * Per-document budget measured as the length of the document's JSON string, i.e. characters
     * rather than encoded bytes, so multi-byte text can exceed 4096 real bytes.
     */
    private static final int MAX_DOCUMENT_BYTES = 4096;
    private static final int TIMEOUT_SECONDS = 30;
    /**
     * Headroom kept free during truncation so the three marker fields added afterwards still fit
     * under MAX_DOCUMENT_BYTES.
     */
    private static final int TRUNCATION_RESERVE_BYTES = 150;

    private final ConnectionService connectionRegistry;
    private final ObjectMapper mapper;

    public FindDocumentsTool(ConnectionService connectionRegistry) {
        this.connectionRegistry = connectionRegistry;
        // The shared mapper is used only to measure serialized sizes; the response itself is
        // written with the pretty writer.
        this.mapper = JsonSupport.getMapper();
    }

    public McpSchema.Tool toolDefinition() {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("connectionId", Map.of(
                "type", "string",
                "description", "UUID of the MongoDB connection (from list_connections)"));
        properties.put("database", Map.of(
                "type", "string",
                "description", "Name of the database to query"));
        properties.put("collection", Map.of(
                "type", "string",
                "description", "Name of the collection to query"));
        properties.put("filter", Map.of(
                "type", "string",
                "description", "MongoDB query filter as a JSON string (e.g. {\"status\": \"active\"}). Omit or pass {} for all documents."));
        properties.put("sort", Map.of(
                "type", "string",
                "description", "Sort specification as a JSON string (e.g. {\"createdAt\": -1}). Optional."));
        properties.put("projection", Map.of(
                "type", "string",
                "description", "Field projection as a JSON string (e.g. {\"name\": 1, \"_id\": 0}). Optional."));
        properties.put("limit", Map.of(
                "type", "integer",
                "description", "Maximum documents to return. Valid range: 1-50, or omit for default 50. Zero is treated as default. Negative values are rejected. Hard cap is 50."));
        properties.put("skip", Map.of(
                "type", "integer",
                "description", "Number of documents to skip for pagination. Optional, default 0."));

        // Only connectionId, database and collection are required; additional properties are
        // disallowed by the false flag.
        McpSchema.JsonSchema inputSchema = new McpSchema.JsonSchema(
                "object",
                properties,
                List.of("connectionId", "database", "collection"),
                false,
                null,
                null);

        return McpSchema.Tool.builder()
                .name("find_documents")
                .description("Executes a read-only find() query on a MongoDB collection and returns matching documents. "
                        + "Supports filter, sort, projection, limit (max 50), and skip for pagination. "
                        + "Use list_connections first to get a valid connectionId. "
                        + "Documents are truncated to 4KB each; query times out after 30 seconds.")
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
        Map<String, Object> args = request.arguments();
        try {
            // A call without an arguments map is answered with an error result instead of failing
            // on the lookups below.
            if (args == null) {
                return ToolArgs.errorResult("No arguments provided");
            }
            // The casts throw ClassCastException if a client sends a non-string value; that lands
            // in the generic handler as "Unexpected error", not as an invalid parameter.
            FindRequest findRequest = new FindRequest(
                    (String) args.get("connectionId"),
                    (String) args.get("database"),
                    (String) args.get("collection"),
                    new QueryOptions(
                            (String) args.get("filter"),
                            (String) args.get("sort"),
                            (String) args.get("projection")),
                    new PaginationArgs(
                            ToolArgs.toInteger(args.get("limit")),
                            ToolArgs.toInteger(args.get("skip"))));
            return execute(findRequest);
        } catch (IllegalArgumentException e) {
            return ToolArgs.errorResult("Invalid parameter: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(e, "Unexpected error in handle()");
            return ToolArgs.errorResult("Unexpected error: " + e.getMessage());
        }
    }

    private McpSchema.CallToolResult execute(FindRequest request) {
        try {
            // Resolving the connection also validates database and collection, so a missing name
            // fails before any JSON argument is parsed.
            Connection2 conn = openConnection(request);

            // Filter is parsed through ToolArgs directly rather than parseOptionalDocument, so
            // null or blank filter handling is whatever parseJsonArgument does; sort and
            // projection instead become null.
            Document filterDoc = ToolArgs.parseJsonArgument(request.options().filter(), "filter");
            Document sortDoc = parseOptionalDocument(request.options().sort(), "sort");
            Document projectionDoc = parseOptionalDocument(request.options().projection(), "projection");

            int effectiveLimit = effectiveLimit(request.pagination());
            // A null skip becomes 0 for the query, but the raw value is kept in the pagination
            // passed on, which is why buildResult null-checks skip.
            int skip = request.pagination().skip() != null ? request.pagination().skip() : 0;

            Namespace ns = new Namespace(request.database(), request.collection());
            // The limit and MaxTime are applied on the server side, so at most effectiveLimit
            // documents come back and a slow query ends with MongoExecutionTimeoutException.
            var find = FindBuilder.filter(filterDoc)
                    .sort(sortDoc)
                    .projection(projectionDoc)
                    .pagination(new Pagination(skip, effectiveLimit))
                    .maxTime(new MaxTimeOption(TIMEOUT_SECONDS))
                    .build();
            List<Document> rawDocs = MongoQueries.findDocuments(conn, ns, find);

            // Truncation runs after the query; a truncated document still counts toward count and
            // the limit.
            QueryPage page = buildDocuments(rawDocs, request.pagination(), effectiveLimit);

            Map<String, Object> result = buildResult(request, filterDoc, page);
            String json = JsonSupport.getPrettyWriter().writeValueAsString(result);

            return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent(json)), false);

        } catch (IllegalArgumentException e) {
            return ToolArgs.errorResult("Invalid parameter: " + e.getMessage());
        } catch (MongoExecutionTimeoutException e) {
            Logger.warn("Query timed out after {} seconds", TIMEOUT_SECONDS);
            return ToolArgs.errorResult("Query timed out after " + TIMEOUT_SECONDS
                    + " seconds. Consider adding an index or simplifying the query.");
        } catch (JsonProcessingException e) {
            Logger.error(e, "Failed to serialize query result");
            return ToolArgs.errorResult("Failed to serialize result: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(e, "Failed to execute query");
            return ToolArgs.errorResult("Query failed: " + e.getMessage());
        }
    }

    // === Connection resolution ===

    private Connection2 openConnection(FindRequest request) {
        // Connection lookup runs first, so a bad connectionId is reported even when database or
        // collection is also missing.
        Connection2 conn = ToolArgs.requireConnection(connectionRegistry, request.connectionId());
        requireNonBlank(request.database(), "database");
        requireNonBlank(request.collection(), "collection");
        return conn;
    }

    private static void requireNonBlank(String value, String paramName) {
        // Blank strings such as "  " are rejected the same as absent values.
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(paramName + " is required");
        }
    }

    // === Limit resolution ===

    private int effectiveLimit(PaginationArgs pagination) {
        if (pagination.limit() == null) {
            return MAX_LIMIT;
        }
        // Rejected rather than clamped so the caller learns the request was malformed; surfaces as
        // "Invalid parameter".
        if (pagination.limit() < 0) {
            throw new IllegalArgumentException("limit must not be negative");
        }
        if (pagination.limit() == 0) {
            // Zero is treated as the default
            return MAX_LIMIT;
        }
        return Math.min(pagination.limit(), MAX_LIMIT);
    }

    // === Query parsing ===

    private Document parseOptionalDocument(String json, String paramName) {
        if (json == null || json.isBlank()) {
            return null;
        }
        return ToolArgs.parseJsonArgument(json, paramName);
    }

    // === Document building ===

    private QueryPage buildDocuments(List<Document> rawDocs, PaginationArgs pagination,
            int effectiveLimit)
            throws JsonProcessingException {
        int truncatedCount = 0;
        List<Map<String, Object>> documents = new ArrayList<>(rawDocs.size());
        for (Document doc : rawDocs) {
            Map<String, Object> converted = DocumentConverter.toMap(doc);
            // Size is the length of the compact JSON serialization of the converted map; if
            // serialization fails the estimate is 1000 and the document is kept whole.
            if (estimateSize(converted) > MAX_DOCUMENT_BYTES) {
                // Doc exceeds 4KB — truncate it.
                Map<String, Object> truncated = truncateDocument(converted, MAX_DOCUMENT_BYTES);
                truncatedCount++;
                documents.add(truncated);
            } else {
                documents.add(converted);
            }
        }
        // Passes the caller's skip, possibly null, not the resolved 0, so metadata omits skip when
        // it was not given.
        return new QueryPage(documents, effectiveLimit, pagination.skip(), truncatedCount);
    }

    // === Result assembly ===

    private Map<String, Object> buildResult(FindRequest request, Document filterDoc,
            QueryPage page) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("database", request.database());
        result.put("collection", request.collection());
        // Echoes the parsed filter so the caller sees exactly what ran, including the result of an
        // omitted filter.
        result.put("filter", DocumentConverter.toMap(filterDoc));

        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("count", page.documents().size());
        metadata.put("limit", page.limit());
        // Skip appears only when positive, keeping first-page responses shorter.
        if (page.skip() != null && page.skip() > 0) {
            metadata.put("skip", page.skip());
        }
        if (page.truncatedCount() > 0) {
            metadata.put("truncatedDocuments", page.truncatedCount());
            metadata.put("note", "Some documents exceeded 4KB and were truncated");
        }

        result.put("metadata", metadata);

        Map<String, Object> guardrails = new LinkedHashMap<>();
        guardrails.put("maxDocuments", MAX_LIMIT);
        guardrails.put("maxDocumentSizeBytes", MAX_DOCUMENT_BYTES);
        guardrails.put("timeoutSeconds", TIMEOUT_SECONDS);
        result.put("guardrails", guardrails);
        result.put("documents", page.documents());

        return result;
    }

    private Map<String, Object> truncateDocument(Map<String, Object> doc, int maxBytes) {
        Map<String, Object> truncated = new LinkedHashMap<>();

        // Include _id if present
        if (doc.containsKey("_id")) {
            truncated.put("_id", doc.get("_id"));
        }

        // Starts from the serialized size of the map holding only _id (or "{}" if none), so the
        // field estimates are added on top of that.
        int currentSize = estimateSize(truncated);
        int includedFields = 0;

        for (Map.Entry<String, Object> entry : doc.entrySet()) {
            if ("_id".equals(entry.getKey())) {
                continue; // Already added
            }

            int fieldSize = estimateFieldSize(entry);
            // Strict less-than against the reserved budget; a single field larger than about 3.9KB
            // leaves only _id and the markers.
            if (currentSize + fieldSize < maxBytes - TRUNCATION_RESERVE_BYTES) {
                truncated.put(entry.getKey(), entry.getValue());
                currentSize += fieldSize;
                includedFields++;
            } else {
                break;
            }
        }

        truncated.put("_truncated", true);
        // Counts include _id, so _originalFieldCount is doc.size() while _includedFieldCount
        // counts only non-_id fields.
        truncated.put("_originalFieldCount", doc.size());
        truncated.put("_includedFieldCount", includedFields);

        return truncated;
    }

    private int estimateFieldSize(Map.Entry<String, Object> entry) {
        String key = entry.getKey();
        Object value = entry.getValue();

        // Rough estimation: key + quotes + colon + value (as string)
        int keySize = key.length() + 5; // quotes + colon + separators
        int valueSize;

        if (value == null) {
            valueSize = 4; // "null"
        } else if (value instanceof String) {
            valueSize = ((String) value).length() + 2; // quotes
        } else if (value instanceof Number) {
            valueSize = value.toString().length();
        } else if (value instanceof Boolean) {
            // Uses 5 for both values, overestimating true by one character.
            valueSize = 5; // "true" or "false"
        } else {
            // For complex types, use actual serialization
            try {
                valueSize = mapper.writeValueAsString(value).length();
            } catch (JsonProcessingException e) {
                // Fixed guess when a nested value cannot be serialized; the true size may be much
                // larger.
                valueSize = 100; // Conservative estimate
            }
        }

        return keySize + valueSize;
    }

    private int estimateSize(Object obj) {
        try {
            return mapper.writeValueAsString(obj).length();
        } catch (JsonProcessingException e) {
            // Fallback below the 4096 budget, so a document that fails to serialize is passed
            // through untruncated.
            return 1000; // Conservative fallback
        }
    }
}
