/*
 * Hosts the visual explain of one query inside a tab of a CTabFolder. A query arrives through
 * open, setPlan or runPlan. runPlan builds the widgets on first use through refresh, cancels any
 * running explain and starts a new one through ConnectionHelper, whose callback stores the result
 * and hands it to PlanPresenter. resetActions and updateActions toggle the toolbar buttons and the
 * progress panel around each run. A query planner result raises a one-time hint that waits until
 * this tab is selected, and QUERY_PROFILER mode replaces the toolbar with a message bar.
 */
package t3.utils.explain.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.FeatureFlags2;
import com.mongodb.ExplainVerbosity;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.query.model.ParsedQuery;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ProgressPanel;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import app.utils.docsview.CopyHandler;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.style.MessageStyle;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

public class ExplainView extends Composite {

    private final ConnectionHelper planService;
    // Query currently being explained
    ParsedQuery currentPlan = null;
    /**
     * Handle of the explain now running, used to cancel it; null when no run is pending or after
     * cancelExecution.
     */
    private CopyHandler executionHandle = null;
    /**
     * Last plan shown; kept so showJson can display its JSON and updateActions can keep the
     * buttons enabled after a cancelled run.
     */
    private t3.utils.explain.ExecutionPlan result = null;
    private PlanPresenter treeView = null;
    private ToolBar toolBar;
    private ToolItem runFullItem;
    private ToolItem viewJsonItem;

    /**
     * Panel shown while an explain is running; its callback cancels the execution.
     */
    private Composite detailTable = null;
    private TabType mode;
    private Composite headerPanel;
    private Label headerIcon;
    private Label headerLabel;
    private Composite treePanel;
    /**
     * Set when a query planner result arrives for a non-aggregation query; cleared once the hint
     * dialog has been shown.
     */
    private boolean showHint = false;

    public ExplainView(final Composite parent, TabType TabType) {
        super(parent, SWT.NONE);
        planService = new ConnectionHelper();
        // The view must already sit under a CTabFolder, because hookTabFolder throws otherwise;
        // widgets are built later in refresh, which reads mode, so mode must be set before the
        // first refresh.
        hookTabFolder();
        setupLayout();
        mode = TabType;
    }

    /**
     * Opens an "Explain" tab in the folder and explains the query there in query planner mode;
     * the tab is selected. Returns the view, or null when the licence lacks visual explain.
     */
    public static ExplainView open(CTabFolder folder, TabType type, ParsedQuery query) {
        // The licence check comes first so that no tab is created when visual explain is
        // unavailable.
        if (!FeatureFlags2.checkFeature(folder.getShell(), app.utils.Feature.VISUAL_EXPLAIN)) {
            return null;
        }
        org.eclipse.swt.custom.CTabItem item = new org.eclipse.swt.custom.CTabItem(folder, SWT.CLOSE);
        item.setText("Explain");
        // Created with the folder as parent so that hookTabFolder finds it while walking the
        // ancestors.
        ExplainView view = new ExplainView(folder, type);
        item.setControl(view);
        folder.setSelection(item);
        // Calls runPlan directly, because the feature check has already been done above.
        view.runPlan(query, ExplainVerbosity.QUERY_PLANNER);
        return view;
    }

    final void refresh() {
        // Widgets are built only once: while headerPanel exists and is not disposed, refresh does
        // nothing.
        if (SwtUtils.isNullOrDisposed(headerPanel)) {
            // Redraw is suspended while the widgets are created to avoid partial repaints, and the
            // finally block restores it even if creation throws.
            setRedraw(false);
            try {
                // The creation order sets the grid rows from top to bottom: header, tree area,
                // then the separator and the progress panel, which starts hidden.
                createToolbar();
                createTreeArea();
                createDetailTable();
                hideDetail();
                layout();
            } finally {
                setRedraw(true);
            }
        }
    }

    public CTabFolder getTabFolder() {
        // Returns the nearest CTabFolder ancestor, starting from the direct parent, or null when
        // there is none.
        for (Control n = getParent(); n != null; n = n.getParent()) {
            if (n instanceof CTabFolder) {
                return (CTabFolder) n;
            }
        }
        return null;
    }

    private boolean isTabSelected() {
        // True when the folder's selected tab holds this view as its control.
        return getTabFolder().getSelection().getControl() == this;
    }

    private void hookTabFolder() {
        final CTabFolder folder = getTabFolder();
        if (folder == null) {
            throw new IllegalArgumentException("this widget is supposed to be placed on a tab");
        }

        // The listener is removed on dispose so the folder stops calling into a disposed view.
        final TabSelectionListener listener = new TabSelectionListener(this);
        folder.addSelectionListener(listener);
        addDisposeListener(e -> {
            folder.removeSelectionListener(listener);
        });
    }

    private void setupLayout() {
        setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .build());
        setLayout(GridLayoutBuilder.create().build());
    }

    private void resetActions() {
        // A run is starting: the progress panel is shown and both buttons are disabled until a
        // result or a cancellation arrives.
        showDetail();
        // The buttons exist only outside QUERY_PROFILER mode, and both are created together, so
        // checking runFullItem also covers viewJsonItem.
        if (runFullItem != null) {
            runFullItem.setEnabled(false);
            viewJsonItem.setEnabled(false);
        }
    }

    public void showPlan(t3.utils.explain.ExecutionPlan result) {
        if (!FeatureFlags2.checkFeature(getShell(), app.utils.Feature.VISUAL_EXPLAIN)) {
            return;
        }

        refresh();
        setSelectedResult(result);
    }

    private void updateActions(t3.utils.explain.ExecutionPlan result) {
        hideDetail();
        // The buttons stay enabled if either the new result or a previously stored one exists; for
        // example, cancelExecution passes null, so they come back only when an earlier plan is
        // still shown.
        boolean enabled = result != null || this.result != null;
        if (runFullItem != null) {
            runFullItem.setEnabled(enabled);
            viewJsonItem.setEnabled(enabled);
        }
    }

    public void onPlanChanged() {
        // Profiler mode never shows the query planner hint.
        if (mode == TabType.QUERY_PROFILER) {
            return;
        }
        // Aggregations get no hint; any other query gets one.
        showHint = !(currentPlan instanceof AggregationSpec);
        updateExplainHint();
    }

    final void updateExplainHint() {
        // The hint waits until this tab is selected; TabSelectionListener calls this again on
        // selection, so a hint raised for a background tab appears when the user switches to it.
        if (showHint && isTabSelected()) {
            // syncExec runs the dialog on the UI thread and blocks until that runnable has
            // finished.
            getDisplay().syncExec(this::showQueryPlannerMessage);
        }
    }

    private void showQueryPlannerMessage() {
        MessageBoxes.openMessage(getShell(),
                "Explain query",
                "The explain diagram is currently in \"query planner\" mode, without runtime statistics.\n"
                        + "\n"
                        + "To run the full explanation of the query, click the light bulb icon in the toolbar of the \"Explain\" tab.",
                2,
                "explain_run_full",
                new String[] {
                        IDialogConstants.OK_LABEL,
                },
                0,
                -1);
        // Cleared so the hint is shown once for each planner result.
        showHint = false;
    }

    private void createDetailTable() {
        SwtUtils.addSeparator(this);
        // Progress panel whose cancel callback stops the running explain.
        detailTable = new ProgressPanel(
                this,
                SWT.NONE,
                true,
                false,
                this::cancelExecution);
        detailTable.setLayoutData(
                GridDataBuilder.create()
                        .span(1, 1)
                        .align(SWT.FILL, SWT.BOTTOM)
                        .build());
    }

    private void showDetail() {
        detailTable.setVisible(true);
    }

    private void hideDetail() {
        detailTable.setVisible(false);
    }

    private void createToolbar() {
        // toolbar area
        headerPanel = new Composite(this, SWT.NONE);
        headerPanel.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());
        headerPanel.addPaintListener(
                event -> {
                    SwtUtils.drawBorders(event.gc, headerPanel, false, true, false, false);
                });
        // Profiler mode shows an info icon and a text label instead of a toolbar; showHeader later
        // sets their text and colours.
        if (mode == TabType.QUERY_PROFILER) {
            // message only
            headerPanel.setLayout(GridLayoutBuilder.create().numColumns(2).spacing(5, -1).margins(5, 5, 5, 6).build());
            headerPanel.setBackground(MessageStyle.INFO.getBackgroundColor());
            headerIcon = new Label(headerPanel, SWT.NONE);
            headerIcon.setImage(IconFactory.getImage(IconName.Info)
                    );
            headerIcon.setBackground(MessageStyle.INFO.getBackgroundColor());
            headerLabel = new Label(headerPanel, SWT.NONE);
            headerLabel.setText("");
            headerLabel.setBackground(MessageStyle.INFO.getBackgroundColor());
        } else {
            // toolbar
            headerPanel.setLayout(GridLayoutBuilder.create().margins(5, 5, 5, 6).build());
            toolBar = (ToolBar) ToolBarFactory.widgetFactory10.createWidget(headerPanel);
            toolBar.setLayoutData(
                    GridDataBuilder.create()
                            .align(SWT.FILL, SWT.CENTER)
                            .grab(true, false)
                            .build());

            // full explain
            runFullItem = new ToolItem(toolBar, SWT.PUSH);
            runFullItem.setImage(
                    IconFactory
                            .getImage(IconName.ExplainFull));
            // Both buttons start disabled, and updateActions enables them once a run finishes.
            runFullItem.setEnabled(false);
            runFullItem.setText("Run full explain");
            runFullItem.setToolTipText("Run full explain");
            runFullItem.addSelectionListener(new ExecutionStatsListener(this));

            // view JSON
            viewJsonItem = new ToolItem(toolBar, SWT.PUSH);
            viewJsonItem.setImage(IconFactory
                    .getImage(IconName.DocumentView));
            viewJsonItem.setText("View JSON");
            viewJsonItem.setToolTipText("View original JSON document");
            viewJsonItem.setEnabled(false);
            viewJsonItem.addSelectionListener(new ViewJsonListener(this));
        }
    }

    private void createTreeArea() {
        // content area
        treePanel = new Composite(this, SWT.NONE);
        treePanel.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .build());
        treePanel.setLayout(GridLayoutBuilder.create().build());

        // paint panel
        treeView = new PlanPresenter(treePanel);
    }

    public void hideHeader() {
        // Hides the tree area and lays out the whole view again so the other rows fill the space;
        // does nothing before refresh has built it or after disposal.
        if (!SwtUtils.isNullOrDisposed(treePanel)) {
            treePanel.setVisible(false);
            treePanel.getParent().layout(true, true);
        }
    }

    public void showHeader(String value, Color color) {
        // Relies on refresh having run and on headerIcon and headerLabel, which exist only in
        // QUERY_PROFILER mode; the tree area is made visible again before the header is
        // recoloured.
        treePanel.setVisible(true);
        treePanel.getParent().layout(true, true);
        headerPanel.setBackground(color);
        headerLabel.setBackground(color);
        headerIcon.setBackground(color);
        // The warning background selects the warning icon, and any other colour gets the info
        // icon.
        if (MessageStyle.WARNING.getBackgroundColor().equals(color)) {
            headerIcon
                    .setImage(IconFactory
                            .getImage(IconName.WarningYellowBackground));
        } else {
            headerIcon.setImage(
                    IconFactory.getImage(IconName.InfoBlueBackground));
        }
        headerLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        headerLabel.setText(value);
        headerPanel.layout(true, true);
    }

    protected void showJson() {
        if (!FeatureFlags2.checkFeature(getShell(), app.utils.Feature.VISUAL_EXPLAIN)) {
            return;
        }

        // Nothing happens until a result has been stored.
        if (result != null) {
            SwtUtils.showTextDialog(getShell(), result.getJson());
        }
    }

    public void setPlan(ParsedQuery ast, ExplainVerbosity verbosity) {
        if (!FeatureFlags2.checkFeature(getShell(), app.utils.Feature.VISUAL_EXPLAIN)) {
            return;
        }

        // Public entry point: the licence check above comes before the same runPlan that open
        // uses.
        runPlan(ast, verbosity);
    }

    /**
     * The explain after the feature check: refresh makes sure the widgets exist. The old run is
     * cancelled before currentPlan changes.
     */
    final void runPlan(ParsedQuery ast, ExplainVerbosity verbosity) {
        refresh();
        cancelExecution();
        currentPlan = ast;
        execute(verbosity);
    }

    private void execute(ExplainVerbosity verbosity) {
        resetActions();
        // Captured so that the callback can tell whether a newer runPlan has replaced the query.
        final ParsedQuery query = currentPlan;

        executionHandle = planService
                .explain(query, verbosity, getShell().getDisplay()::asyncExec, (result, e) -> {
                    // Telemetry is recorded for every completion, even if the view has been closed
                    // or the query replaced.
                    if (e == null) {
                        AiHelperTelemetry.INSTANCE.logExplainExecuted(verbosity);
                    } else {
                        AiHelperTelemetry.INSTANCE.logExplainFailed(verbosity);
                    }

                    if (isDisposed()) {
                        // ignore; we have been closed
                        return;
                    }

                    // Identity comparison: a result for a query that runPlan has since replaced is
                    // dropped.
                    if (query != currentPlan) {
                        // ignore; the query has changed since
                        return;
                    }

                    updateActions(result);

                    if (e != null) {
                        // An interrupted cause is treated as a cancelled run and shows no error.
                        if (!(e.getCause() instanceof InterruptedException)) {
                            MessageBoxes.showError(getShell(), "Explain failed", "Failed to determine query execution plan", e);
                        }
                    } else {
                        setSelectedResult(result);
                        // Only a query planner result can raise the hint, because a full explain
                        // already carries runtime statistics.
                        if (verbosity == ExplainVerbosity.QUERY_PLANNER) {
                            onPlanChanged();
                        }
                    }
                });
    }

    private void cancelExecution() {
        // No run is in progress, so it returns without touching the buttons.
        if (executionHandle == null) {
            return;
        }

        planService.cancel(executionHandle);
        // Hides the progress panel; the null means the buttons follow whether an earlier result is
        // still held.
        updateActions((t3.utils.explain.ExecutionPlan) null);
        // Cleared so that a second call does nothing.
        executionHandle = null;
    }

    private void setSelectedResult(t3.utils.explain.ExecutionPlan result) {
        // Stored before it is displayed so that showJson and updateActions see the plan now on
        // screen.
        this.result = result;
        treeView.show(result);
    }
}
