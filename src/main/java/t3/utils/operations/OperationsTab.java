/*
 * Builds the operations panel: a toolbar row of cancel, status log, reveal, remove and remove-all
 * buttons above the window's task queue tree, and saves two settings through OperationsTabState.
 * The constructor reuses the window's queue or has the factory make one, moves it into this tab,
 * and hooks listeners that enable or disable the buttons as selection, refresh and task events
 * occur. A tab comes either from the static create, which then calls initialize, or from the
 * package constructor used when restoring state. When disposed, unless the window is closing, it
 * unhooks its focus listener and collapses or restores the window layout according to the saved
 * minimized flag.
 */
package t3.utils.operations;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.Platform2;
import app.utils.PromptHandler;
import app.utils.PromptResult;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.tasks.ProgressTask;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.tabs.ActiveView;

public final class OperationsTab extends ActiveView implements PromptHandler {
    /**
     * These keys are the literal strings OperationsTabState reads and writes as well, so both must
     * change together.
     */
    private static final String TREE_VIEW_WEIGHTS_KEY = "treeViewWeights";
    private static final String WAS_MINIMIZED_KEY = "wasMinimized";
    /**
     * Held only so saveState can write the weights back.
     */
    private List weights;
    /**
     * Whether the panel was minimized; it decides the layout action taken on disposal and is saved
     * with the state.
     */
    private boolean wasMinimized;
    private AppWindow appWindow;
    FocusListener focusListener;
    private static final String TAB_TYPE = "OperationsTab";

    /**
     * Restore path: the parent and window come from the argument map, the settings from the state;
     * unboxing wasMinimized throws if that value is missing, so createTab fills defaults before
     * calling this, and unlike create this path does not call initialize.
     */
    OperationsTab(OperationsTabState state, ArgumentMap argumentMap) {
        this((Composite) argumentMap.get("parent"),
                (AppWindow) argumentMap.get("appWindow"),
                (List) state.get(TREE_VIEW_WEIGHTS_KEY),
                (boolean) state.get(WAS_MINIMIZED_KEY));
    }

    @Override
    protected void attachToShell() {
        this.appWindow.attachShell(getShell());
    }

    private OperationsTab(Composite parent, AppWindow appWindow, List weights, boolean wasMinimized) {
        super(parent, SWT.NONE);
        this.appWindow = appWindow;
        this.weights = weights;
        this.wasMinimized = wasMinimized;
        // One FolderNode is the focus listener for both the toolbar and the queue tree, so it must
        // exist before either registers it.
        focusListener = new FolderNode(this, appWindow);

        GridLayout layout = GridLayoutBuilder.create().
                setNumColumns(1).build();
        this.setLayout(layout);

        // The toolbar row has two columns: a label that grabs the spare width on the left pushes
        // the tool bar to the right edge.
        Composite toolPanel = new Composite(this, SWT.NONE);
        GridData gd = GridDataBuilder.create().align(SWT.FILL, SWT.FILL).
                grab(true, false).build();
        toolPanel.setLayoutData(gd);
        GridLayout layout2 = GridLayoutBuilder.create().
                setNumColumns(2).setEqualWidthColumns(false).setMargins(3, 1).
                setExtendedMargins(0, 0, 1, 2).build();
        toolPanel.setLayout(layout2);

        Label separator = new Label(toolPanel, SWT.NONE);
        separator.setBackground(toolPanel.getBackground());
        GridData separatorGD = GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).
                grab(true, false).build();
        separator.setLayoutData(separatorGD);

        ToolBar operationsTabBar = (ToolBar) ToolBarFactory.toolBar.createWidget(toolPanel);
        operationsTabBar.setBackground(toolPanel.getBackground());
        operationsTabBar.addFocusListener(focusListener);
        // Every per-task button starts disabled until the selection-change listener registered
        // below updates it.
        ToolItem cancelItem = new ToolItem(operationsTabBar, SWT.PUSH);
        cancelItem.setToolTipText("Cancel operation");
        cancelItem.setImage(IconFactory.getImage(IconName.Cancel));
        cancelItem.setEnabled(false);
        cancelItem.addSelectionListener(new CancelTaskListener(this, appWindow));
        ToolItem statusItem = new ToolItem(operationsTabBar, SWT.PUSH);
        statusItem.setToolTipText("Show status log");
        statusItem.setImage(IconFactory.getImage(IconName.ShowStatusLog));
        statusItem.setEnabled(false);
        statusItem.addSelectionListener(new ShowStatusLogListener(this, appWindow));
        ToolItem revealItem = new ToolItem(operationsTabBar, SWT.PUSH);
        // Only the tooltip wording depends on the platform; the same listener handles the click on
        // both.
        revealItem.setToolTipText(Platform2.isMac() ? "Reveal in Finder" : "Open in File Explorer");
        revealItem.setImage(IconFactory.getImage(IconName.FilePicker));
        revealItem.setEnabled(false);
        revealItem.addSelectionListener(new RunOperationListener(this, appWindow));
        ToolItem removeItem = new ToolItem(operationsTabBar, SWT.PUSH);
        removeItem.setToolTipText("Remove one finished operation");
        removeItem.setImage(IconFactory.getImage(IconName.Broom));
        removeItem.setEnabled(false);
        // It receives all four per-task buttons so it can disable them after removing the selected
        // task.
        removeItem.addSelectionListener(new RemoveFinishedListener(this, appWindow,
                cancelItem, statusItem, revealItem, removeItem));

        ToolItem removeAllItem = new ToolItem(operationsTabBar, SWT.PUSH);
        removeAllItem.setImage(IconFactory.getImage(IconName.BroomMultiple));
        removeAllItem.setToolTipText("Remove all finished operations");
        // Enabled only when the window already has a non-empty queue; when the queue is first
        // created further down, this button stays disabled.
        removeAllItem.setEnabled(appWindow.getTaskQueue() != null && !appWindow.getTaskQueue().isEmpty());
        removeAllItem.addSelectionListener(new RemoveAllFinishedListener(this, appWindow));

        // An existing queue from the window is reused and moved into this tab with setParent; only
        // when there is none does the factory build one for this tab.
        TaskQueue operationsViewer = appWindow.getTaskQueue();
        if (operationsViewer == null) {
            operationsViewer = appWindow.getTaskManager().getQueueFactory().create(this);
        }
        operationsViewer.setParent(this);
        operationsViewer.setLayoutData(GridDataBuilder.createFilled().grab(true, true).build());
        operationsViewer.addFocusListener(focusListener);
        operationsViewer.addSelectionChangedListener(new ToolItemStateUpdater(this, revealItem,
                statusItem, cancelItem, removeItem, appWindow
        ));
        appWindow.getTaskEvents().addListener(new ToolbarTaskListener(this, removeAllItem, removeItem, revealItem, statusItem));
        // The views are refreshed only after the queue is placed and every listener above is
        // attached.
        appWindow.getTaskManager().updateViews();

        // Runs only when the tab alone is disposed, not while the window is closing: it detaches
        // the shared focus listener from the window's queue and collapses the task manager.
        addDisposeListener(event -> {
            if (appWindow.isClosing() == false) {
                appWindow.getTaskQueue().removeFocusListener(focusListener);
                appWindow.getTaskManager().setCollapsed(true);

                // On macOS the layout is restored later
                if (Platform2.isMac()) {
                    // On macOS restoreLayout always runs later, and for a tab that was not
                    // minimized the collapse is set again after it.
                    SwtUtils.runLater(() -> {
                        appWindow.restoreLayout();
                        if (!wasMinimized) {
                            appWindow.getTaskManager().setCollapsed(true);
                        }
                    });
                } else {
                    // Elsewhere a minimized tab restores the layout at once, while any other tab
                    // only has its collapse set again.
                    if (wasMinimized) {
                        appWindow.restoreLayout();
                    } else {
                        appWindow.getTaskManager().setCollapsed(true);
                    }
                }
            }
        });
        // Every refresh disables cancel; the item is checked for disposal first and the change is
        // posted to the UI thread.
        operationsViewer.addRefreshListener(() -> {
            if (!SwtUtils.isDisposed(cancelItem)) {
                SwtUtils.runOnUiThread(() -> cancelItem.setEnabled(false));
            }
        });
        // The lambda needs an effectively final copy because operationsViewer may be reassigned
        // above.
        final TaskQueue finalOperationsViewer = operationsViewer;
        // An empty selection disables the four per-task buttons, each guarded against disposal; a
        // non-empty selection is left to the other listeners.
        operationsViewer.addSelectionListener(event -> {
            if (finalOperationsViewer.getSelectedTask() == null) {
                if (!SwtUtils.isDisposed(cancelItem)) {
                    cancelItem.setEnabled(false);
                }
                if (!SwtUtils.isDisposed(statusItem)) {
                    statusItem.setEnabled(false);
                }
                if (!SwtUtils.isDisposed(revealItem)) {
                    revealItem.setEnabled(false);
                }
                if (!SwtUtils.isDisposed(removeItem)) {
                    removeItem.setEnabled(false);
                }
            }
        });
        appWindow.getTaskManager().setTabOpen(true);
    }

    /**
     * Factory for a new tab; unlike the state-restoring constructor it calls initialize after
     * construction.
     */
    public static OperationsTab create(Composite parent,
                                       AppWindow appWindow, List weights, boolean wasMinimized) {
        OperationsTab ops = new OperationsTab(parent, appWindow, weights, wasMinimized);
        ops.initialize();
        return ops;
    }

    @Override
    public void handlePrompt(PromptResult promptResult) {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    /**
     * Asks the window's current queue rather than a stored reference.
     */
    final boolean canActivate(ProgressTask task) {
        return appWindow.getTaskQueue().canActivate(task);
    }

    /**
     * Writes the same two keys the restoring constructor reads.
     */
    public final OperationsTabState saveState() {
        OperationsTabState t = new OperationsTabState();
        t.put(TREE_VIEW_WEIGHTS_KEY, weights);
        t.put(WAS_MINIMIZED_KEY, this.wasMinimized);
        return t;
    }

    @Override
    public ComponentState getState() {
        return saveState();
    }
}
