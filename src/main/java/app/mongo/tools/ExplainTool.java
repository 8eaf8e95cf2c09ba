/*
 * Exposes an MCP tool that runs a find query under explain with executionStats verbosity and
 * returns a JSON analysis of the plan. call turns the request's string arguments into ExplainArgs.
 * execute then checks the connection, database and collection, parses filter, sort and projection,
 * and runs the explain through MongoQueries. It passes the plan to ExplainAnalyzer and flattens
 * arguments, stats and plan into ordered maps that are pretty-printed as the single text content.
 * Failures come back as error results rather than exceptions. The only state is the
 * ConnectionService set at construction, so calls do not affect one another.
 */
package app.mongo.tools;

import static app.mongo.query.ToolArgs.errorResult;

import com.fasterxml.jackson.core.JsonProcessingException;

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
import app.mongo.query.ExplainAnalyzer;
import app.mongo.query.ExplainSpec;
import app.mongo.query.ExplainStats;
import app.mongo.query.JsonSupport;
import app.mongo.query.MongoQueries;
import app.mongo.query.Namespace;
import app.mongo.query.DocumentConverter;
import app.mongo.query.StageStats;
import app.mongo.query.ToolArgs;
import app.utils.connman.Connection2;
import t3.utils.explain.ExecutionPlan;
import com.mongodb.ExplainVerbosity;

/**
 * The {@code explain_query} MCP tool: runs {@code explain('executionStats')} on a
 * {@code find} and returns a structured analysis of index usage, COLLSCAN warnings,
 * document/key examination counts, and timing.
 */
public class ExplainTool {

    /**
     * Used only to turn the caller's connection ID into a live Connection2; assigned once and
     * never replaced.
     */
    private final ConnectionService connections;

    /**
     * Creates the tool.
     *
     * @param connections the service that resolves connection IDs into live handles
     */
    public ExplainTool(ConnectionService connections) {
        this.connections = connections;
    }

    /** @return the MCP tool descriptor advertised to clients */
    public Tool describeTool() {
        // A LinkedHashMap keeps the properties in the order they are put, so the advertised schema
        // lists them in this order.
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("connectionId", Map.of(
                "type", "string",
                "description", "UUID of the MongoDB connection (from list_connections)"));
        props.put("database", Map.of(
                "type", "string",
                "description", "Name of the database containing the collection"));
        props.put("collection", Map.of(
                "type", "string",
                "description", "Name of the collection to explain"));
        props.put("filter", Map.of(
                "type", "string",
                "description", "Query filter as a JSON string (e.g. {\"status\": \"active\"}). "
                        + "Omit or pass {} for all documents."));
        props.put("sort", Map.of(
                "type", "string",
                "description", "Sort specification as a JSON string (e.g. {\"createdAt\": -1}). "
                        + "Optional."));
        props.put("projection", Map.of(
                "type", "string",
                "description", "Field projection as a JSON string (e.g. {\"name\": 1, \"_id\": 0}). "
                        + "Optional."));

        // Only connectionId, database and collection are listed as required; filter, sort and
        // projection may be left out by the client.
        var schema = new JsonSchema("object", props,
                List.of("connectionId", "database", "collection"),
                false, null, null);

        return Tool.builder()
                .name("explain_query")
                .description("Runs explain('executionStats') on a MongoDB find query and returns "
                        + "structured analysis. Reports execution stages, index usage, COLLSCAN "
                        + "warnings, docs/keys examined, and timing. Use list_connections first "
                        + "to get a valid connectionId. Useful for diagnosing slow queries and "
                        + "verifying index coverage.")
                .inputSchema(schema)
                .build();
    }

    /** Parses arguments, runs the explain, and formats the analysis for display. */
    public io.modelcontextprotocol.spec.McpSchema.CallToolResult call(
            io.modelcontextprotocol.spec.McpSchema.CallToolRequest request) {
        // Only argument errors are caught here; execute handles its own exceptions. A
        // ClassCastException from a non-string argument in parseArgs is reported as invalid.
        try {
            // execute runs only if parseArgs returns; a non-string argument value fails its cast
            // inside parseArgs first.
            return execute(parseArgs(request.arguments()));
        } catch (IllegalArgumentException | ClassCastException e) {
            return errorResult("Invalid parameter: " + e.getMessage());
        }
    }

    /**
     * With no arguments map every field is null, and validation is left to execute rather than
     * failing here.
     */
    private ExplainArgs parseArgs(Map<String, Object> arguments) {
        if (arguments == null) {
            return new ExplainArgs(null, null, null, null, null, null);
        }
        return new ExplainArgs(
                (String) arguments.get("connectionId"),
                (String) arguments.get("database"),
                (String) arguments.get("collection"),
                (String) arguments.get("filter"),
                (String) arguments.get("sort"),
                (String) arguments.get("projection"));
    }

    /**
     * Checks the connection and required names before any JSON is parsed. The filter is parsed
     * once and used both for the query and for the echoed "filter" key in the response. The order
     * of catch clauses matters: the specific types must precede Exception to get their own
     * messages.
     */
    CallToolResult execute(ExplainArgs args) {
        try {
            Connection2 conn = resolveConnection(args);
            Document filter = ToolArgs.parseJsonArgument(args.filter(), "filter");
            ExecutionPlan result = buildQuery(conn, args, filter);
            ExplainStats stats = ExplainAnalyzer.analyze(result);
            ExplainContext context = new ExplainContext(args, result, filter, stats);
            Map<String, Object> response = contextToMap(context);
            String json = JsonSupport.getPrettyWriter().writeValueAsString(response);
            // The false flag marks the result as a normal, non-error response.
            return new CallToolResult(List.of(new TextContent(json)), false);

        } catch (IllegalArgumentException e) {
            // Invalid input from the checks or JSON parsing is reported without logging, unlike
            // the two failures below.
            return errorResult("Invalid parameter: " + e.getMessage());
        } catch (JsonProcessingException e) {
            // writeValueAsString declares this checked exception, so serialization failures get
            // their own logged message.
            Logger.error(e, "Failed to serialize explain result");
            return errorResult("Failed to serialize result: " + e.getMessage());
        } catch (Exception e) {
            // Any other failure, including errors raised by the driver during the explain, is
            // logged with its stack trace and returned as text.
            Logger.error(e, "Failed to execute explain");
            return errorResult("Explain failed: " + e.getMessage());
        }
    }

    private ExecutionPlan buildQuery(Connection2 conn, ExplainArgs args, Document filter) {
        // Sort and projection are parsed only after the filter, and blank or empty values become
        // null so the spec carries no empty sort or projection.
        Document sort = parseOptionalDoc(args.sort(), "sort");
        Document projection = parseOptionalDoc(args.projection(), "projection");

        return MongoQueries.explain(conn,
                new Namespace(args.database(), args.collection()),
                ExplainSpec.filter(filter)
                        .sort(sort)
                        .projection(projection)
                        .verbosity(ExplainVerbosity.EXECUTION_STATS)
                        .build());
    }

    /**
     * Maps absent and empty input to null. Example: null or "  " returns null without parsing;
     * "{}" parses to an empty Document and also returns null; "{\"a\":1}" returns that document.
     */
    private Document parseOptionalDoc(String json, String paramName) {
        if (json == null || json.isBlank()) {
            return null;
        }
        Document parsed = ToolArgs.parseJsonArgument(json, paramName);
        return parsed.isEmpty() ? null : parsed;
    }

    private Connection2 resolveConnection(ExplainArgs args) {
        // The connection is resolved first, so a bad connection ID is reported before a missing
        // database or collection; blank names count as missing.
        Connection2 conn = ToolArgs.requireConnection(connections, args.connectionId());
        if (args.database() == null || args.database().isBlank()) {
            throw new IllegalArgumentException("database is required");
        }
        if (args.collection() == null || args.collection().isBlank()) {
            throw new IllegalArgumentException("collection is required");
        }
        return conn;
    }

    /**
     * Response key order is database, collection, filter, summary, warnings, hasPerformanceIssue,
     * executionStages, and serverInfo last, only when the explain output has it.
     */
    private Map<String, Object> contextToMap(ExplainContext c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("database", c.args().database());
        m.put("collection", c.args().collection());
        m.put("filter", DocumentConverter.toMap(c.filter()));

        m.put("summary", statsToMap(c.stats()));
        m.put("warnings", buildWarnings(c.stats()));
        m.put("hasPerformanceIssue", c.stats().hasPerformanceIssue());
        m.put("executionStages", stageList(c.stats()));

        // serverInfo is read from the raw explain document, not from the analyzed stats.
        putServerInfo(m, c.plan().rawDocument());
        return m;
    }

    private Map<String, Object> statsToMap(ExplainStats s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("executionTimeMs", s.executionTimeMs());
        m.put("totalDocsExamined", s.docsExamined());
        m.put("totalKeysExamined", s.keysExamined());
        // The indexes are copied into a new ArrayList so they serialize as a JSON array.
        m.put("indexesUsed", new ArrayList<>(s.indexesUsed()));
        return m;
    }

    /**
     * The analyzer's own warnings are included only in the COLLSCAN branch. Example: hasCollscan
     * with two analyzer warnings gives three entries, the COLLSCAN advice last. Without COLLSCAN,
     * a performance issue adds one message, and otherwise the list is empty.
     */
    private List<String> buildWarnings(ExplainStats s) {
        List<String> warnings = new ArrayList<>();
        if (s.hasCollscan()) {
            warnings.addAll(s.warnings());
            warnings.add("PERFORMANCE WARNING: Query uses collection scan (COLLSCAN). "
                    + "Consider adding an index on the queried fields.");
        } else if (s.hasPerformanceIssue()) {
            // Reached only when there is no COLLSCAN but stats still flag an issue; the message
            // quotes the total docsExamined.
            warnings.add("PERFORMANCE WARNING: Query examined " + s.docsExamined()
                    + " documents without using an index.");
        }
        return warnings;
    }

    private List<Map<String, Object>> stageList(ExplainStats s) {
        List<Map<String, Object>> stages = new ArrayList<>();
        // Stages are emitted in the order ExplainStats gives them.
        for (StageStats stage : s.stages()) {
            stages.add(stageToMap(stage));
        }
        return stages;
    }

    /**
     * Negative returned and time values are left out while zero is kept, but examination counts
     * appear only when above zero. Example: returned 0, docsExamined 0, executionTimeMs -1 yields
     * only stage and returned.
     */
    private Map<String, Object> stageToMap(StageStats stage) {
        Map<String, Object> sm = new LinkedHashMap<>();
        sm.put("stage", stage.stage());
        putIfNonNegative(sm, "returned", stage.returned());
        putIfPositive(sm, "docsExamined", stage.docsExamined());
        putIfPositive(sm, "keysExamined", stage.keysExamined());
        putIfNonNegative(sm, "executionTimeMs", stage.executionTimeMs());
        // indexName appears only for stages that report an index.
        if (stage.indexName() != null) {
            sm.put("indexName", stage.indexName());
        }
        return sm;
    }

    private void putIfNonNegative(Map<String, Object> m, String key, long value) {
        if (value >= 0) {
            m.put(key, value);
        }
    }

    private void putIfPositive(Map<String, Object> m, String key, long value) {
        if (value > 0) {
            m.put(key, value);
        }
    }

    private void putServerInfo(Map<String, Object> m, Document explainDoc) {
        // Missing serverInfo leaves the key out entirely; a missing port becomes null because
        // getInteger returns an Integer.
        Document si = explainDoc.get("serverInfo", Document.class);
        if (si != null) {
            Map<String, Object> siMap = new LinkedHashMap<>();
            siMap.put("host", si.getString("host"));
            siMap.put("port", si.getInteger("port"));
            siMap.put("version", si.getString("version"));
            m.put("serverInfo", siMap);
        }
    }
}
