/*
 * Shows the output of the whole pipeline in one panel and receives query progress as
 * QueryCallbacks, forwarding each step of a run to that panel: placeholder, executing, results,
 * and the busy flag as out-of-date state. A refresh asked for by the panel reruns the pipeline
 * through the controller, but only after the panel has left its placeholder state.
 * isShowingResults and hasResultsView let callers ask which of these states the panel is in.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.query.spec.AggregationSpec;
import app.utils.connman.Connection2;
import app.utils.docsview.AbstractDocumentsView;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.tabs.DocWriter;

/**
 * Holds the query output panel for the pipeline view
 */
public class PipelineOutputView extends Composite implements QueryCallbacks {
    private AggregationController aggregationTab;

    protected OutputPanel outputPanel;

    public PipelineOutputView(Composite parent, AggregationController aggregationTab, DocWriter lineWriter) {
        super(parent, SWT.NONE);
        this.aggregationTab = aggregationTab;

        setLayout(GridLayoutBuilder.fillDefaults().build());

        createOutputPanel(lineWriter);
    }

    private void createOutputPanel(DocWriter lineWriter) {
        // The panel gets this view as both owner and parent, no stage, flags 0 and no
        // show-preceding callback; its refresh action is wired to this view's refresh method.
        outputPanel = new PlaceholderOutputView(this, this, aggregationTab,
                null, 0, this::refresh, null, lineWriter);

        outputPanel.setTitle("Pipeline Output");
        outputPanel.setLayoutData(GridDataBuilder.swtDefaults()
                        .align(SWT.FILL, SWT.FILL)
                        .grab(true, true)
                        .build());
    }

    @Override
    public void startQuery(Connection2 conn, ExecutionState execution) {
        // Returns early once the view is disposed, so a late callback never reaches the disposed
        // child panel.
        if (isDisposed()) return;

        outputPanel.showPlaceholder(conn);
    }

    @Override
    public void startQueryThen(Connection2 conn, ExecutionState execution, Runnable onReady) {
        if (isDisposed()) return;

        outputPanel.showExecuting(conn, onReady);
    }

    @Override
    public void startCursorFetch(Connection2 conn, MongoCursor cursor, Duration duration,
                                 AggregationSpec spec, AggregationSpec origSpec, ExecutionState execution) {
        if (isDisposed()) return;

        outputPanel.showResults(conn, cursor, duration, spec, origSpec);
    }

    /**
     * Like the other callbacks this is ignored once the view is disposed.
     */
    @Override
    public void setBusy(ExecutionState execution, boolean busy) {
        if (isDisposed()) return;

        outputPanel.updateOutOfDate(busy);
    }

    // - other methods -------------------------------------------------------------------------------------------------

    /** Returns true if a query has been performed. */
    boolean hasResultsView() {
        // Any state other than the placeholder counts, so a state other than Results can also
        // return true here, unlike isShowingResults.
        return outputPanel.getState() != ResultPanelState.ExecutionPlaceholder;
    }

    /** Returns true if the pane is currently showing query result grid/txt/json. */
    boolean isShowingResults() {
        return outputPanel.getState() == ResultPanelState.Results;
    }

    void refresh() {
        // A refresh before the first run does nothing, so the placeholder text stays until the
        // pipeline is run.
        if (outputPanel.getState() == ResultPanelState.ExecutionPlaceholder) return;
        aggregationTab.runPipeline();
    }

    /** Returns the docs view. */
    AbstractDocumentsView getDocsView() {
        return outputPanel.asDocsView();
    }
}
