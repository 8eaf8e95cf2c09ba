/*
 * Implements the "analyze_schema" tool, which samples documents from one collection and reports
 * the field structure it finds. handle parses raw arguments, and analyze validates the connection
 * and names and normalizes the sample size and method. The analysis then runs under a two-permit
 * semaphore shared by every call on this instance. Each run executes on its own thread and reports
 * through a SchemaAnalysisListener into a future, which the calling thread waits on with a
 * timeout. The SchemaAnalyzer turns the report into a map, which is tagged with the effective
 * sampling settings and returned as pretty JSON.
 */
package app.mongo.tools;

import static app.mongo.query.ToolArgs.errorResult;
import static app.mongo.query.ToolArgs.requireConnection;
import static app.mongo.query.ToolArgs.toInteger;
import static app.mongo.query.JsonSupport.getPrettyWriter;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.modelcontextprotocol.spec.McpSchema.CallToolRequest;
import io.modelcontextprotocol.spec.McpSchema.CallToolResult;
import io.modelcontextprotocol.spec.McpSchema.JsonSchema;
import io.modelcontextprotocol.spec.McpSchema.TextContent;
import io.modelcontextprotocol.spec.McpSchema.Tool;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.pmw.tinylog.Logger;

import app.mcp.connection.ConnectionService;
import app.mongo.query.SchemaAnalyzer;
import t3.schema.CollectionTarget;
import t3.schema.SampleMethod;
import t3.schema.engine.analysis.AnalysisListener;
import t3.schema.engine.analysis.SchemaAnalysisTask;
import t3.schema.result.SchemaReport;
import app.utils.NamedThread;
import app.utils.connman.Connection2;

public class SchemaAnalyzeTool {
    private static final int DEFAULT_SAMPLE_SIZE = 1000;
    private static final int MAX_SAMPLE_SIZE = 10000;
    private static final int MIN_SAMPLE_SIZE = 10;
    /**
     * Bounds the wait for a result once a slot is held. Together with the slot wait, a call can
     * block for roughly 30 s waiting for a slot plus 60 s waiting for the result.
     */
    private static final long ANALYSIS_TIMEOUT_SECONDS = 60;
    private static final long SLOT_TIMEOUT_SECONDS = 30;

    /**
     * A third simultaneous call waits for a permit instead of starting another analysis thread.
     */
    private static final int MAX_CONCURRENT_ANALYSES = 2;

    private final ConnectionService connections;
    private final SchemaAnalyzer sampler;
    /**
     * The semaphore belongs to the instance, so the limit covers all requests served by this tool
     * object, not each connection separately.
     */
    private final Semaphore analysisSlots = new Semaphore(MAX_CONCURRENT_ANALYSES);

    public SchemaAnalyzeTool(ConnectionService connections) {
        this.connections = connections;
        this.sampler = new SchemaAnalyzer();
    }

    public Tool buildTool() {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("connectionId", Map.of(
                "type", "string",
                "description", "UUID of the MongoDB connection (from list_connections)"
        ));
        properties.put("database", Map.of(
                "type", "string",
                "description", "Name of the database containing the collection"
        ));
        properties.put("collection", Map.of(
                "type", "string",
                "description", "Name of the collection to analyze"
        ));
        properties.put("sampleSize", Map.of(
                "type", "integer",
                "description", "Number of documents to sample (default: 1000, min: 10, max: 10000)"
        ));
        properties.put("sampleMethod", Map.of(
                "type", "string",
                "description", "Sampling method: 'random' (default), 'first', 'last', or 'all'",
                "enum", List.of("random", "first", "last", "all")
        ));

        JsonSchema schema = new JsonSchema("object", properties, List.of("connectionId", "database", "collection"), false, null, null);

        return Tool.builder()
                .name("analyze_schema")
                .description("Analyzes the schema of a MongoDB collection by sampling documents. "
                        + "Returns field names, types, nesting structure, presence percentages, and type conflicts. "
                        + "Use list_connections first to get a valid connectionId.")
                .inputSchema(schema)
                .build();
    }

    public CallToolResult handle(CallToolRequest request) {
        try {
            SchemaAnalysisArgs args = parseArgs(request.arguments());
            return analyze(args);
        } catch (IllegalArgumentException | ClassCastException e) {
            return errorResult("Invalid parameter: " + e.getMessage());
        }
    }

    private SchemaAnalysisArgs parseArgs(Map<String, Object> args) {
        return new SchemaAnalysisArgs(
                args != null ? (String) args.get("connectionId") : null,
                args != null ? (String) args.get("database") : null,
                args != null ? (String) args.get("collection") : null,
                args != null ? toInteger(args.get("sampleSize")) : null,
                args != null ? (String) args.get("sampleMethod") : null
        );
    }

    CallToolResult analyze(SchemaAnalysisArgs args) {
        try {
            Connection2 connection = prepareConnection(args);
            SampleOptions options = buildSampleOptions(args);

            CollectionTarget analysis = CollectionTarget.of(connection, true, args.database(), args.collection());
            SchemaReport result = analyzeWithSlot(analysis, options);

            return buildSchemaResult(result, options);
        } catch (IllegalArgumentException e) {
            return errorResult("Invalid parameter: " + e.getMessage());
        } catch (JsonProcessingException e) {
            Logger.error(e, "Failed to serialize schema analysis result");
            return errorResult("Failed to serialize result: " + e.getMessage());
        } catch (TimeoutException e) {
            return timeoutResult(e);
        } catch (Exception e) {
            Logger.error(e, "Failed to analyze schema");
            return errorResult("Schema analysis failed: " + e.getMessage());
        }
    }

    private CallToolResult timeoutResult(TimeoutException e) {
        String msg = e.getMessage();
        // This check depends on the text analyzeWithSlot puts in its exception. If that message
        // changes without this check changing too, slot waits would be reported as analysis
        // timeouts.
        if (msg != null && msg.contains("No analysis slot")) {
            Logger.warn("Schema analysis slot acquisition timed out after {} seconds", SLOT_TIMEOUT_SECONDS);
            return errorResult(msg + " Other analyses are in progress. Please retry shortly.");
        }
        Logger.warn("Schema analysis timed out after {} seconds", ANALYSIS_TIMEOUT_SECONDS);
        return errorResult("Analysis timed out after " + ANALYSIS_TIMEOUT_SECONDS + " seconds. Try reducing the sample size.");
    }

    private Connection2 prepareConnection(SchemaAnalysisArgs args) {
        // These calls only validate. The database and collection names are read from args again
        // when the target is built.
        Connection2 connection = requireConnection(connections, args.connectionId());
        requireDatabase(args.database());
        requireCollection(args.collection());
        return connection;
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

    private SampleOptions buildSampleOptions(SchemaAnalysisArgs args) {
        int sampleSize = clampSampleSize(args.sampleSize());
        SampleMethod sampleMethod = parseSampleMethod(args.sampleMethod());
        return new SampleOptions(sampleSize, sampleMethod);
    }

    /**
     * The reported sampleSize and sampleMethod are the effective values after clamping and
     * defaulting. For example, a request for 50000 reports 10000, and an omitted method reports
     * "random".
     */
    private CallToolResult buildSchemaResult(SchemaReport doc2type, SampleOptions options) throws JsonProcessingException {
        Map<String, Object> output = sampler.buildReport(doc2type);
        output.put("sampleSize", options.size());
        output.put("sampleMethod", methodName(options.method()));

        String json = getPrettyWriter().writeValueAsString(output);
        return new CallToolResult(
                List.of(new TextContent(json)),
                false
        );
    }

    private SchemaReport analyzeWithSlot(CollectionTarget connectionsTab,
                                         SampleOptions options)
            throws InterruptedException, ExecutionException, TimeoutException {

        try {
            // tryAcquire with a timeout bounds the wait. When it expires, the TimeoutException
            // carries the "No analysis slot" text that timeoutResult looks for.
            boolean acquired = analysisSlots.tryAcquire(SLOT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!acquired) {
                throw new TimeoutException("No analysis slot available after " + SLOT_TIMEOUT_SECONDS + " seconds");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, so code further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw e;
        }

        // The release sits in a finally that is entered only after a permit was obtained. A failed
        // acquire therefore never releases a permit it did not take.
        try {
            return runAnalysis(connectionsTab, options);
        } finally {
            analysisSlots.release();
        }
    }

    private SchemaReport runAnalysis(CollectionTarget connectionsTab,
                                     SampleOptions options)
            throws InterruptedException, ExecutionException, TimeoutException {

        // The listener completes this future from the analysis thread, and this thread only waits
        // on it.
        CompletableFuture<SchemaReport> future = new CompletableFuture<>();
        AnalysisListener listener = new SchemaAnalysisListener(
                this,
                future
        );

        SchemaAnalysisTask analyzer = new SchemaAnalysisTask(
                connectionsTab,
                "{}",
                "{}",
                options.method(),
                options.size(),
                true,
                listener
        );

        Thread thread = new NamedThread(analyzer, "SchemaAnalysis");
        thread.start();

        try {
            // An error reported to the listener surfaces here as an ExecutionException and
            // propagates to analyze's general catch.
            return future.get(ANALYSIS_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        } catch (TimeoutException e) {
            // On timeout the task is cancelled and its thread interrupted before the exception is
            // rethrown, so the worker is told to stop rather than left running.
            analyzer.cancel();
            thread.interrupt();
            throw e;

        } catch (InterruptedException e) {
            // Performs the same cleanup when the waiting thread itself is interrupted, and also
            // restores that thread's interrupt flag.
            analyzer.cancel();
            thread.interrupt();
            Thread.currentThread().interrupt();
            throw e;
        }
    }

    /**
     * A null size gives 1000. Values below 10 rise to 10 and values above 10000 fall to 10000, so
     * 5 becomes 10 and 25000 becomes 10000.
     */
    private int clampSampleSize(Integer sampleSize) {
        if (sampleSize == null) {
            return DEFAULT_SAMPLE_SIZE;
        }
        if (sampleSize < MIN_SAMPLE_SIZE) {
            return MIN_SAMPLE_SIZE;
        }
        if (sampleSize > MAX_SAMPLE_SIZE) {
            return MAX_SAMPLE_SIZE;
        }
        return sampleSize;
    }

    private SampleMethod parseSampleMethod(String method) {
        if (method == null || method.isBlank()) {
            return SampleMethod.RANDOM_DOCS;
        }

        // Matching ignores case and surrounding spaces, so " First " selects FIRST_DOCS. Anything
        // unrecognized falls back to random with a warning instead of failing.
        return switch (method.toLowerCase().trim()) {
            case "first" -> SampleMethod.FIRST_DOCS;
            case "last" -> SampleMethod.LAST_DOCS;
            case "all" -> SampleMethod.ALL_DOCS;
            case "random" -> SampleMethod.RANDOM_DOCS;
            default -> {
                Logger.warn("Unknown sample method '{}', using 'random'", method);
                yield SampleMethod.RANDOM_DOCS;
            }
        };
    }

    /**
     * The switch has no default branch, so adding a new SampleMethod constant stops this from
     * compiling until that constant is given a name here.
     */
    private static String methodName(SampleMethod method) {
        return switch (method) {
            case FIRST_DOCS -> "first";
            case LAST_DOCS -> "last";
            case ALL_DOCS -> "all";
            case RANDOM_DOCS -> "random";
        };
    }
}
