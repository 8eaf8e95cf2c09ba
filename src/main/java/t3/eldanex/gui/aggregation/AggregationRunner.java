/*
 * Runs one aggregation request on a worker thread and hands the outcome back to the UI thread
 * through Display.asyncExec. It copies the pipeline from the spec, puts an empty $match into an
 * empty pipeline, and applies the spec's options and the controller's index hint. It then either
 * writes the output to a collection (when StageOperator reports a final merge or out stage) or
 * opens a cursor. Each UI callback removes its requestId from controller.pendingRequests. It only
 * acts when the removed value is TRUE and the controller is not disposed, so superseded or
 * cancelled requests drop their results. For the FullPipeline side it also re-enables the run
 * control.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.AggregationOptions;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.Instant;
import java.util.LinkedList;
import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;

import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.query.spec.AggregationSpec;

class AggregationRunner implements Runnable {

    private final int requestId;
    private final AggregationSpec spec;
    private final Instant startTime;
    private final Display display;
    private final QueryCallbacks resultsTarget;
    private final AggregationSpec secondarySpec;
    private final ExecutionState side;
    final AggregationController controller;

    public AggregationRunner(AggregationController controller, int requestId, AggregationSpec spec, Instant startTime,
                             Display display, QueryCallbacks resultsTarget, AggregationSpec secondarySpec, ExecutionState side) {
        this.controller = controller;
        this.requestId = requestId;
        this.spec = spec;
        this.startTime = startTime;
        this.display = display;
        this.resultsTarget = resultsTarget;
        this.secondarySpec = secondarySpec;
        this.side = side;
    }

    @Override
    public void run() {
        try {
            // A request whose controller was disposed before it started only clears its pending
            // entry and touches no UI.
            if (controller.isDisposed()) {
                controller.pendingRequests.remove(requestId);
                return;
            }
            MongoCollection<Document> col = controller.connectionContext.getClient().getDatabase(controller.getDatabaseName()).getCollection(controller.getCollectionName());
            // The pipeline is copied into a new list so that adding the $match stage below never
            // changes the spec's own list.
            List<Document> stages = new LinkedList<>(spec.getPipeline());
            if (stages.isEmpty()) {
                // An empty pipeline becomes the single stage {$match: {}}, which matches every
                // document, so the input is shown unchanged.
                stages.add(new Document("$match", new Document()));
            }
            AggregationOptions options = spec.getOptions();
            AggregateIterable<Document> aggregateCursor = AggregationSpec.applyOptions(col.aggregate(stages), options, spec.getExecutionSettings());
            // The index hint of the editor's options (an index name or a key pattern) goes with the run too.
            BsonValue hint = controller.getIndexHintValue();
            if (hint != null) {
                // A string hint is sent as an index name; any other value is read as a key pattern
                // document. asDocument throws for other BSON types, and the catch below reports
                // that as an error.
                aggregateCursor = hint.isString() ? aggregateCursor.hintString(hint.asString().getValue()) : aggregateCursor.hint(hint.asDocument());
            }
            MongoCursor<Document> mongoCursor;
            if (StageOperator.isLastStageMergeOrOutAndAtlasSpecific(stages)) {
                // toCollection runs the whole pipeline and writes its output, so no cursor is
                // passed on and startCursorFetch gets null.
                aggregateCursor.toCollection();
                // The measured time covers the full write, since toCollection returns only when
                // the write finishes.
                final Duration time = Duration.between(startTime, Instant.now());
                display.asyncExec(() -> {
                    Boolean isCurrent = controller.pendingRequests.remove(requestId);
                    // Only an entry stored as TRUE counts as current; a missing entry (null) or
                    // FALSE drops the result.
                    if (controller.isDisposed() || !Boolean.TRUE.equals(isCurrent)) {
                        return;
                    }
                    resultsTarget.startCursorFetch(controller.getConnection(), null, time, spec, secondarySpec, side);
                    if (side == ExecutionState.FullPipeline) {
                        controller.setRunEnabled(true);
                    }
                });
            } else {
                mongoCursor = aggregateCursor.iterator();
                // The optional delay runs on this worker thread and is included in the reported
                // time.
                if (controller.resultDelayMillis > 0) {
                    Thread.sleep(controller.resultDelayMillis);
                }

                // This time covers building the query, opening the cursor and any delay, but not
                // fetching the documents, which happens later in the view.
                final Duration time = Duration.between(startTime, Instant.now());
                final MongoCursor<Document> aggregateResults = mongoCursor;

                display.asyncExec(() -> {
                    Boolean isCurrent = controller.pendingRequests.remove(requestId);
                    if (controller.isDisposed()) {
                        return;
                    }

                    // Only the request that is still pending gets its results shown.
                    if (isCurrent != null && isCurrent) {
                        resultsTarget.startCursorFetch(controller.getConnection(), aggregateResults, time, spec, secondarySpec, side);
                        if (side == ExecutionState.FullPipeline) {
                            controller.setRunEnabled(true);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Every failure, including a bad hint or an interrupted delay, is reported on the UI
            // thread, and only for the current request.
            display.asyncExec(() -> {
                Boolean isCurrent = controller.pendingRequests.remove(requestId);
                if (controller.isDisposed()) {
                    return;
                }

                if (isCurrent != null && isCurrent) {
                    MessageBoxes.showErrorWithCause(controller.getShell(), "Unable to run aggregate",
                            "The following error occurred while attempting to run the aggregate query", e);
                    // After the error dialog, startQuery resets the target side; for a stage panel
                    // this shows its placeholder again.
                    resultsTarget.startQuery(controller.getConnection(), side);
                    if (side == ExecutionState.FullPipeline) {
                        controller.setRunEnabled(true);
                    }
                }
            });
        }
    }
}
