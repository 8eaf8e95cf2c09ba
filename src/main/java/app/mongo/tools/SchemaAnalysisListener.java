/*
 * Bridges the analysis task's callbacks to a CompletableFuture so the caller can block on the
 * outcome with a timeout. Success and abort both complete the future with the report, and an error
 * completes it exceptionally.
 */
package app.mongo.tools;

import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import t3.schema.engine.analysis.AnalysisListener;
import t3.schema.result.SchemaReport;

class SchemaAnalysisListener implements AnalysisListener {

    final CompletableFuture future;
    final SchemaAnalyzeTool owner;

    SchemaAnalysisListener(SchemaAnalyzeTool owner, CompletableFuture future) {
        this.owner = owner;
        this.future = future;
    }

    @Override
    public void onSuccess(SchemaReport report) {
        this.future.complete(report);
    }

    @Override
    public void onAborted(SchemaReport report, String reason) {
        Logger.warn("Schema analysis aborted: {}", reason);
        // An aborted run still delivers whatever report it has, so the waiting caller handles it
        // exactly like a success.
        this.future.complete(report);
    }

    @Override
    public void onError(SchemaReport report, String error, Throwable t) {
        // The waiting get() receives this as an ExecutionException that wraps this
        // RuntimeException.
        this.future.completeExceptionally(new RuntimeException(error, t));
    }

}
