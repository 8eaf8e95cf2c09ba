/*
 * Holds one pipeline stage's input and output result panels in a sash form, where either panel can
 * collapse into a thin bar with a rotated label. Query callbacks are routed by ExecutionState:
 * Input goes to panel 0 and every other state goes to panel 1. Orientation and expand state are
 * also kept in static fields, so a new panel starts the way the last one was left. The sash
 * weights, expand state and orientation are saved through getState and read back by the restoring
 * constructor, and changes are reported through stateChanged. Panels built directly with the
 * public constructor are only registered for saving when initState is called, which create does.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;
import app.utils.docsview.AbstractDocumentsView;
import t3.utils.gui.RotatedLabel;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.WeightedSashForm;
import t3.utils.swt.tabs.DocWriter;

public class AggregationStagePanel extends Composite implements QueryCallbacks, StatefulComponent {

    /**
     * Width in pixels of the collapsed bar in a horizontal split, or its height in a vertical
     * split.
     */
    private static final int COLLAPSED_SIZE = 20;

    final StageEntry stage;
    final DocWriter tabItem;
    private boolean horizontalSplit = true;
    /**
     * Shared by all panels: the latest setHorizontal call decides the orientation of every panel
     * created after it.
     */
    private static int orientation = SWT.HORIZONTAL;
    private PaneState expandState;
    /**
     * Shared by all panels and updated by restoreSplit and collapseStage, so a new panel opens in
     * the last chosen collapse state.
     */
    private static PaneState defaultExpandState = PaneState.Split;

    /**
     * Selects the panel used by refresh, isExecuted, hasResults and getDocsView. collapseStage
     * moves it to the visible side, and StageResultsTab.refresh sets it to the side that was
     * refreshed.
     */
    int focusedIndex = OUTPUT_INDEX;
    private final AggregationController builder;
    private final OutputPanel[] stagePanels = new OutputPanel[2];
    private WeightedSashForm sashForm;
    private Composite collapsedBar;
    private static final int INPUT_INDEX = 0;
    private static final int OUTPUT_INDEX = 1;
    private Composite splitContainer;
    private Composite outerContainer;
    RotatedLabel collapsedLabel;
    private static final String TYPE_NAME = "AggregationStageResults";

    /**
     * Each saved value is restored in its own try block. A missing entry (a null Integer fails to
     * unbox) or a wrong type skips only that step and keeps the defaults set by the main
     * constructor.
     */
    AggregationStagePanel(AggregationStageResults aggregationStageResults, ArgumentMap argumentMap) {
        this(
                (Composite) argumentMap.get("parent"),
                (AggregationController) argumentMap.get("aggregationBuilder"),
                (StageEntry) argumentMap.get("stageEntry"),
                (DocWriter) argumentMap.get("tabItem")
        );

        try {
            int[] weights = new int[2];
            weights[0] = (Integer) aggregationStageResults.get("inputWeight");
            weights[1] = (Integer) aggregationStageResults.get("outputWeight");
            sashForm.setWeights(weights);
        } catch (Exception e) {
        }

        try {
            // Restoring collapses with false, so loading state does not report a change back.
            PaneState state = PaneState.fromIndex((Integer) aggregationStageResults.get("expandState"));
            if (state == PaneState.InputCollapsed) {
                collapseStage(INPUT_INDEX, false);
            } else if (state == PaneState.OutputCollapsed) {
                collapseStage(OUTPUT_INDEX, false);
            } else if (state == PaneState.Split) {
                restoreSplit();
            }
        } catch (Exception e) {
        }

        try {
            // Orientation is applied last; setHorizontal lays out the collapse restored above
            // again for the saved orientation.
            horizontalSplit = (Boolean) aggregationStageResults.get("horizontalResultsSplit");
            setHorizontal(horizontalSplit);
        } catch (Exception e) {
        }

        layout(true, true);
    }

    public AggregationStagePanel(Composite composite, AggregationController controller, StageEntry stageEntry, DocWriter docWriter) {
        super(composite, SWT.NULL);
        builder = controller;
        stage = stageEntry;
        tabItem = docWriter;

        setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        setLayout(GridLayoutBuilder.defaultLayout().build());

        buildLayout(this);

        // The expand state comes from the shared default. The setHorizontal call below then
        // applies it, so a panel created while the default is collapsed starts collapsed.
        expandState = defaultExpandState;
        setHorizontal(orientation == SWT.HORIZONTAL);
        // Both panels start enabled or disabled to match the stage's own flag.
        setStagesEnabled(stage.isEnabled());
    }

    /**
     * The restoring constructor does not call initState, so code that uses it must register the
     * panel itself.
     */
    public static AggregationStagePanel create(Composite composite, AggregationController controller, StageEntry stageEntry, DocWriter docWriter) {
        AggregationStagePanel panel = new AggregationStagePanel(composite, controller, stageEntry, docWriter);
        panel.initState();
        return panel;
    }

    private void buildLayout(Composite composite) {

        outerContainer = new Composite(composite, SWT.NULL);
        outerContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        outerContainer.setLayout(GridLayoutBuilder.fillLayout().margins(0, 0).extendedMargins(0, 0, 0, 0).build());

        splitContainer = new Composite(outerContainer, SWT.NULL);
        splitContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        splitContainer.setLayout(GridLayoutBuilder.defaultLayout().margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(5, 5).build());

        // The sash form starts horizontal; the constructor's setHorizontal call then sets the real
        // orientation.
        sashForm = new WeightedSashForm(splitContainer, SWT.HORIZONTAL);
        sashForm.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        // The input panel is created first, so it becomes the sash form's first child and sits on
        // the left or top.
        createStagePanel(sashForm, INPUT_INDEX,
                "Stage " + stage.stageNum + ": Input",
                "To see the input for this stage, press the run button immediately above.");
        createStagePanel(sashForm, OUTPUT_INDEX,
                "Stage " + stage.stageNum + ": Output",
                "To see the output of this stage, press the run button immediately above.");
    }

    private void createStagePanel(Composite composite, final int stageIndex, String title, String placeholder) {
        // Each panel's run action asks for its own side, and its collapse action passes true so
        // that collapsing from the panel is reported as a change.
        stagePanels[stageIndex] = new StageResultsTab(
                this,
                composite,
                builder,
                stage,
                stageIndex == INPUT_INDEX ? SWT.LEFT : SWT.RIGHT,
                () -> requestRun(stageIndex == INPUT_INDEX ? ExecutionState.Input : ExecutionState.Output),
                () -> collapseStage(stageIndex, true),
                tabItem,
                placeholder,
                stageIndex
        );
        stagePanels[stageIndex].setTitle(title);
        // Resizing a panel, for example by dragging the sash, counts as a state change, so the new
        // weights get saved.
        stagePanels[stageIndex].addListener(SWT.Resize, event ->
                AggregationStagePanel.this.stateChanged()
        );
    }

    final void restoreSplit() {
        // Clearing the field as well lets later calls see that no bar exists.
        if (!SwtUtils.isNullOrDisposed(collapsedBar)) {
            collapsedBar.dispose();
            collapsedBar = null;
        }
        ((GridLayout) splitContainer.getLayout()).numColumns = 1;
        expandState = PaneState.Split;
        defaultExpandState = expandState;
        // Clearing the maximized control makes both panels visible again with their weights.
        sashForm.setMaximizedControl(null);

        splitContainer.layout(true, true);
    }

    private static int oppositeIndex(int index) {
        return index == INPUT_INDEX ? OUTPUT_INDEX : INPUT_INDEX;
    }

    private void collapseStage(final int stageIndex, boolean setExpandState) {
        ((GridLayout) splitContainer.getLayout()).numColumns = horizontalSplit ? 2 : 1;
        // An existing bar is replaced, not stacked, because setHorizontal calls this again for a
        // panel that is already collapsed.
        if (!SwtUtils.isNullOrDisposed(collapsedBar)) {
            collapsedBar.dispose();
        }
        collapsedBar = new Composite(splitContainer, SWT.NULL);
        // For example, in a horizontal split the bar gets a 20 pixel width hint and grabs vertical
        // space; in a vertical split it gets a 20 pixel height hint and grabs horizontal space. -1
        // is SWT.DEFAULT, meaning no hint.
        collapsedBar.setLayoutData(
                GridDataBuilder.swtDefaults().grab(!horizontalSplit, horizontalSplit).align(SWT.FILL, SWT.FILL).hint(horizontalSplit ? COLLAPSED_SIZE : -1, horizontalSplit ? -1 : COLLAPSED_SIZE).build()
        );
        // The input bar and the output bar use mirrored margins and border sides, matching the
        // borders StageResultsTab draws for each side.
        if (stageIndex == INPUT_INDEX) {
            collapsedBar.setLayout(GridLayoutBuilder.defaultLayout()
                    .extendedMargins(0, 1, 1, 0)
                    .build());
            collapsedBar.addPaintListener(event ->
                    SwtUtils.drawBorders(event.gc, collapsedBar, true, false, false, true)
            );
        } else {
            collapsedBar.setLayout(GridLayoutBuilder.defaultLayout()
                    .extendedMargins(1, 0, 1, 0)
                    .build());
            collapsedBar.addPaintListener(event ->
                    SwtUtils.drawBorders(event.gc, collapsedBar, true, false, true, false)
            );
        }
        // In a horizontal split the label is turned by -90 degrees so that it fits the narrow
        // vertical bar.
        collapsedLabel = new RotatedLabel(
                collapsedBar,
                stageIndex == INPUT_INDEX ? "Stage " + stage.stageNum + ": Input" : "Stage " + stage.stageNum + ": Output",
                horizontalSplit ? -90f : 0f
        );
        collapsedLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        collapsedLabel.addMouseListener(new MouseDownListener(this));
        collapsedLabel.setToolTipText("Click to expand again");
        // Maximizing the other panel hides the collapsed one, and focus moves to the panel that
        // stays visible.
        sashForm.setMaximizedControl(stagePanels[oppositeIndex(stageIndex)]);
        focusedIndex = oppositeIndex(stageIndex);
        // Moving the input bar above the sash form in child order makes the grid place it first,
        // on the left or top. The output bar stays after it.
        if (stageIndex == INPUT_INDEX) {
            collapsedBar.moveAbove(sashForm);
        }
        splitContainer.layout(true, true);
        expandState = stageIndex == INPUT_INDEX ? PaneState.InputCollapsed : PaneState.OutputCollapsed;
        defaultExpandState = expandState;
        if (setExpandState) {
            stateChanged();
        }
        // The bar and label take the result panels' default background through
        // SwtUtils.applyThemed.
        SwtUtils.applyThemed(collapsedBar, (Runnable) () -> {
            collapsedBar.setBackground(OutputPanel.defaultBackground());
            collapsedLabel.setBackground(OutputPanel.defaultBackground());
        });
    }

    /**
     * Called after stages are renumbered: for a stage whose stageNum is now 3, the titles become
     * "Stage 3: Input" and "Stage 3: Output". The collapsed label gets whichever of the two
     * matches its side.
     */
    void refreshLabels() {
        stagePanels[INPUT_INDEX].setTitle("Stage " + stage.stageNum + ": Input");
        stagePanels[OUTPUT_INDEX].setTitle("Stage " + stage.stageNum + ": Output");
        if (!SwtUtils.isNullOrDisposed(collapsedBar)) {
            if (expandState == PaneState.InputCollapsed) {
                collapsedLabel.setText("Stage " + stage.stageNum + ": Input");
            } else if (expandState == PaneState.OutputCollapsed) {
                collapsedLabel.setText("Stage " + stage.stageNum + ": Output");
            }
            collapsedLabel.redraw();
        }
    }

    void setStagesEnabled(boolean isEnabled) {
        stagePanels[INPUT_INDEX].setEnabled(isEnabled);
        stagePanels[OUTPUT_INDEX].setEnabled(isEnabled);
    }

    @Override
    public void startCursorFetch(Connection2 connection2, MongoCursor mongoCursor, Duration duration, AggregationSpec aggregationSpec,
                                 AggregationSpec secondarySpec, ExecutionState executionState) {
        // Results from a worker thread can arrive after the panel is disposed, so they are dropped
        // here.
        if (isDisposed()) {
            return;
        }
        OutputPanel panel;
        // Input goes to panel 0. Output and FullPipeline both go to panel 1.
        if (executionState == ExecutionState.Input) {
            panel = stagePanels[INPUT_INDEX];
        } else {
            panel = stagePanels[OUTPUT_INDEX];
        }
        panel.showResults(connection2, mongoCursor, duration, aggregationSpec, secondarySpec);
    }

    @Override
    public void startQueryThen(Connection2 connection2, ExecutionState executionState, Runnable runnable) {
        if (isDisposed()) {
            return;
        }
        // Same routing as startCursorFetch: only Input uses the input panel.
        if (executionState == ExecutionState.Input) {
            stagePanels[INPUT_INDEX].showExecuting(connection2, runnable);
        } else {
            stagePanels[OUTPUT_INDEX].showExecuting(connection2, runnable);
        }
    }

    @Override
    public void startQuery(Connection2 connection2, ExecutionState executionState) {
        if (isDisposed()) {
            return;
        }
        if (executionState == ExecutionState.Input) {
            stagePanels[INPUT_INDEX].showPlaceholder(connection2);
        } else {
            stagePanels[OUTPUT_INDEX].showPlaceholder(connection2);
        }
    }

    void refresh() {
        // Reruns only the side that has focus.
        requestRun(focusedIndex == INPUT_INDEX ? ExecutionState.Input : ExecutionState.Output);
    }

    void requestRun(ExecutionState side) {
        if (side == ExecutionState.Input) {
            // No run is asked for while the panel is in the ExecutionPlaceholder state.
            if (stagePanels[INPUT_INDEX].getState() == ResultPanelState.ExecutionPlaceholder) {
                return;
            }
            builder.showStageInput(stage.getIndex());
        } else {
            if (stagePanels[OUTPUT_INDEX].getState() == ResultPanelState.ExecutionPlaceholder) {
                return;
            }
            builder.showStageOutput(stage.getIndex());
        }
    }

    boolean isExecuted() {
        // Looks only at the focused panel: for example, with output focused and only the input
        // run, this returns false.
        return stagePanels[focusedIndex].getState() != ResultPanelState.ExecutionPlaceholder;
    }

    boolean hasResults() {
        return stagePanels[focusedIndex].getState() == ResultPanelState.Results;
    }

    AbstractDocumentsView getDocsView() {
        return stagePanels[focusedIndex].asDocsView();
    }

    /**
     * Also updates the shared orientation, so later panels follow this choice.
     */
    public void setHorizontal(boolean horizontal) {
        if (horizontal) {
            sashForm.setOrientation(SWT.HORIZONTAL);
            stagePanels[INPUT_INDEX].setToggleMode(SWT.LEFT);
            stagePanels[OUTPUT_INDEX].setToggleMode(SWT.RIGHT);
            orientation = SWT.HORIZONTAL;
            horizontalSplit = true;
        } else {
            sashForm.setOrientation(SWT.VERTICAL);
            stagePanels[INPUT_INDEX].setToggleMode(SWT.UP);
            stagePanels[OUTPUT_INDEX].setToggleMode(SWT.DOWN);
            orientation = SWT.VERTICAL;
            horizontalSplit = false;
        }
        sashForm.layout(true, true);
        // A collapsed panel is collapsed again so that the bar's size and the label's rotation fit
        // the new orientation. collapseStage is called with false here, so only the split case
        // reports a change.
        if (expandState == PaneState.InputCollapsed) {
            collapseStage(INPUT_INDEX, false);
        } else if (expandState == PaneState.OutputCollapsed) {
            collapseStage(OUTPUT_INDEX, false);
        } else {
            stateChanged();
        }
    }

    @Override
    public void setBusy(ExecutionState executionState, boolean isOutOfDate) {
        // 0 and 1 are the same indices as INPUT_INDEX and OUTPUT_INDEX.
        if (executionState == ExecutionState.Input) {
            stagePanels[0].updateOutOfDate(isOutOfDate);
        } else {
            stagePanels[1].updateOutOfDate(isOutOfDate);
        }
    }

    /** Registers the panel so that its split and collapse state is saved with the editor. */
    void initState() {
        StatefulComponent.super.register();
    }

    /** Tells that the split, collapse or orientation changed. */
    void stateChanged() {
        notifyChanged();
    }

    /** Makes the panel's stage the selected stage of the editor. */
    void activate() {
        builder.selectStage(stage.getIndex());
    }

    public boolean isHorizontalSplit() {
        return horizontalSplit;
    }

    public AggregationStageResults getState() {
        AggregationStageResults aggregationStageResults = new AggregationStageResults();
        int[] weights = sashForm.getWeights();
        // With anything other than two weights, an even 10 to 10 split is saved.
        if (weights.length == 2) {
            aggregationStageResults.put("inputWeight", weights[0]);
            aggregationStageResults.put("outputWeight", weights[1]);
        } else {
            aggregationStageResults.put("inputWeight", 10);
            aggregationStageResults.put("outputWeight", 10);
        }

        // The expand state is saved as PaneState's index and read back through PaneState.fromIndex
        // in the restoring constructor.
        aggregationStageResults.put("expandState", PaneState.getIndex(expandState));
        aggregationStageResults.put("horizontalResultsSplit", horizontalSplit);
        return aggregationStageResults;
    }

    @Override
    public ComponentState getViewSettings() {
        return getState();
    }
}
