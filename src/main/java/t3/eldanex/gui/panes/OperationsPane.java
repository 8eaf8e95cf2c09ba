/*
 * A resizable pane that lists background operations. Its toolbar can cancel a task, show its log,
 * reveal files, remove finished tasks, and pop the list out into a tab. createOperationsView
 * builds a fresh EventHub, whose consumer passes a task's inner task to the main window's progress
 * manager, and a TaskQueue view registered on that hub. initialize then adds theming, the open
 * listener, the button-state listener and a refresh action. The view can move between this pane's
 * container and an OperationsTab: popOut opens or selects the tab, and setCollapsed moves the view
 * back. Pane sizes are kept in the layout preferences.
 */
package t3.eldanex.gui.panes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.store.AppPreferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.tasks.EventHub;
import t3.utils.tasks.ProgressTask;
import t3.utils.operations.OperationsTab;
import t3.utils.operations.TaskQueue;

public class OperationsPane extends ResizablePane {
    private final String paneSizeKey = "operationsPaneSize";
    /**
     * Package-private so the listener classes in this package can read and toggle these items.
     */
    ToolItem cancelButton;
    ToolItem showLogButton;
    ToolItem revealButton;
    ToolItem removeOneButton;
    ToolItem removeAllButton;
    private ToolItem popOutButton;
    /**
     * Replaced on every createOperationsView call. Listeners added to an earlier hub stay with
     * that hub.
     */
    EventHub eventHub;
    TaskQueue operationsView;
    private boolean ready;
    /**
     * Set through setTabOpen and cleared by setCollapsed.
     */
    private boolean tabOpen;

    public OperationsPane(Composite parent, int style, app.eldanex.gui.AppWindow mainShell) {
        super(parent, style, mainShell);
    }

    @Override public String getTitle() {
        return "Operations";
    }

    /**
     * Buttons are built in toolbar order. All except Remove all and Pop out start disabled. Remove
     * all starts enabled only if a view already exists and has no active tasks.
     */
    @Override public void createToolItems() {
        this.cancelButton = new ToolItem(this.toolBar, SWT.PUSH);
        this.cancelButton.setToolTipText("Cancel operation");
        this.cancelButton.setImage(IconFactory.get(IconName.Cancel));
        this.cancelButton.setEnabled(false);
        this.cancelButton.addSelectionListener(new CancelOperationListener(this));
        this.addSeparator();
        this.showLogButton = new ToolItem(this.toolBar, SWT.PUSH);
        this.showLogButton.setToolTipText("Show status log");
        this.showLogButton.setEnabled(false);
        this.showLogButton.setImage(IconFactory.get(IconName.ShowStatusLog));
        this.showLogButton.addSelectionListener(new ShowStatusLogListener(this));
        SwtUtils.addSeparator(this.toolBar, 10, false);
        this.revealButton = new ToolItem(this.toolBar, SWT.PUSH);
        this.revealButton.setToolTipText(Platform2.isMac() ? "Reveal in Finder" : "Open in File Explorer");
        this.revealButton.setEnabled(false);
        this.revealButton.setImage(IconFactory.get(IconName.FilePicker));
        this.revealButton.addSelectionListener(new RevealInExplorerListener(this));
        this.addSeparator();
        this.removeOneButton = new ToolItem(this.toolBar, SWT.PUSH);
        this.removeOneButton.setToolTipText("Remove one finished operation");
        this.removeOneButton.setEnabled(false);
        this.removeOneButton.setImage(IconFactory.get(IconName.Broom));
        this.addSeparator();
        this.removeAllButton = new ToolItem(this.toolBar, SWT.PUSH);
        this.removeAllButton.setToolTipText("Remove all finished operations");
        this.removeAllButton.setEnabled(this.getOperationsView() != null && !this.getOperationsView().hasActiveTasks());
        this.removeAllButton.setImage(IconFactory.get(IconName.BroomMultiple));
        this.removeAllButton.addSelectionListener(new ClearOperationsListener(this));
        this.addSeparator();
        this.popOutButton = new ToolItem(this.toolBar, SWT.PUSH);
        this.popOutButton.setToolTipText("Pop out into full tab");
        this.popOutButton.setImage(IconFactory.get(IconName.OpenInTab));
        this.popOutButton.addSelectionListener(new PopOutListener(this));
        this.addSeparator();
        this.removeOneButton.addSelectionListener(new RemoveOneListener(this));
    }

    @Override public void initialize() {
        // The view and its hub must exist before the listeners below are attached to them.
        this.createOperationsView(this.getViewContainer());
        // Colours are applied later through asyncExec, after the current event has finished.
        this.operationsView.getDisplay().asyncExec(() -> {
            SwtUtils.setBackground(headerBar, Theme.background());
            SwtUtils.setBackground(getHeaderContent(), Theme.background());
            SwtUtils.setBackground(footerBar, Theme.background());
            SwtUtils.setBackground(getFooterContent(), Theme.background());
            SwtUtils.setBackground(toolBar, Theme.background());
            SwtUtils.setChildrenBackground(toolBar, Theme.background(), new Class[]{ToolBar.class});
            SwtUtils.setBackground(operationsView, Theme.getColor("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        });
        this.operationsView.addOpenListener(new OperationOpenListener(this));
        // getEventHub returns the hub that createOperationsView just made, so this listener joins
        // the same hub as the view.
        this.getEventHub().addListener(new OperationStateListener(this));
        // After each refresh, Cancel stays on only for a selected task that can still be cancelled,
        // and Show log is re-enabled only if a task is still selected.
        this.operationsView.addRefreshAction(() -> {
            if (!SwtUtils.isDisposed(this.cancelButton)) {
                // Example: a selected task that is still running and cancellable enables Cancel. A
                // finished or non-cancellable task, or no selection, disables it.
                SwtUtils.runInUi(() -> this.cancelButton.setEnabled(this.getSelectedOperation().filter(t -> !t.isFinished() && t.isCancellable()).isPresent()));
                SwtUtils.runInUi(() -> this.getSelectedOperation().ifPresent((task) -> this.showLogButton.setEnabled(true)));
            }
        });
    }

    public TaskQueue createOperationsView(Composite parent) {
        // Each call makes a new hub and a new view and overwrites both fields.
        this.eventHub = new EventHub((Consumer<ProgressTask>) (p) -> app.eldanex.gui.AppWindow.getInstance().getProgressManager().add(p.getTask()));
        this.eventHub.addListener(new OperationsChangeListener(this));
        this.operationsView = new TaskQueue(parent, this.eventHub);
        this.operationsView.setLayoutData(GridDataBuilder.createFill().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        // The view is registered on the hub after the change listener.
        this.eventHub.addListener(this.operationsView);
        this.operationsView.addSelectionChangedListener((e) -> {
            // Only a cleared selection is handled here: with nothing selected, four task buttons
            // go off. Remove all is left as it was, and enabling happens in the refresh action.
            if (this.operationsView.getSelectedTask() == null) {
                this.cancelButton.setEnabled(false);
                this.showLogButton.setEnabled(false);
                this.revealButton.setEnabled(false);
                this.removeOneButton.setEnabled(false);
            }
        });
        return this.operationsView;
    }

    public Optional<ProgressTask> getSelectedOperation() {
        // Empty when nothing is selected.
        return Optional.ofNullable(this.operationsView.getSelectedTask());
    }

    public Optional<ProgressTask> getFocusedOperation() {
        return Optional.ofNullable(this.operationsView.getFocusedTask());
    }

    public EventHub getEventHub() {
        return this.eventHub;
    }

    public TaskQueue getOperationsView() {
        return this.operationsView;
    }

    /**
     * Makes the operations view in a given parent; an Operations tab uses it when the pane has no
     * live view to hand over.
     */
    public interface QueueFactory {
        TaskQueue create(Composite parent);
    }

    /** Makes a new view (with a fresh event hub) that becomes this pane's view. */
    public QueueFactory getQueueFactory() {
        // Every create call through this factory replaces this pane's eventHub and operationsView
        // fields.
        return this::createOperationsView;
    }

    /** Lays out the operations view where it is shown now and redraws its list. */
    public void updateViews() {
        if (this.operationsView == null || this.operationsView.isDisposed()) {
            return;
        }
        // Lays out the view's current parent, which may be a tab, and then this pane's container.
        this.operationsView.getParent().layout(true, true);
        // The pane may be disposed while the view lives on in a tab.
        if (!this.isDisposed()) {
            this.getViewContainer().layout(true, true);
        }
        this.operationsView.refresh();
    }

    /** Records whether an Operations tab shows this pane's view. */
    public void setTabOpen(boolean tabOpen) {
        this.tabOpen = tabOpen;
    }

    public boolean isTabOpen() {
        return this.tabOpen;
    }

    /**
     * Collapsed, the operations view is back in this pane: an Operations tab that showed it is
     * closing, so the view moves out of the tab (keeping its list and hub) and the tab is no
     * longer open.
     */
    public void setCollapsed(boolean collapsed) {
        if (!collapsed || this.isDisposed()) {
            return;
        }
        this.tabOpen = false;
        // The view moves only when it is alive and sits in some other parent, so repeated calls do
        // nothing.
        if (this.operationsView != null && !this.operationsView.isDisposed()
                && this.operationsView.getParent() != this.getViewContainer()) {
            this.operationsView.setParent(this.getViewContainer());
            this.getViewContainer().layout(true, true);
        }
    }

    /**
     * "Pop out into full tab": shows the operations view in an Operations tab of the document
     * area. An Operations tab that is open already is selected instead.
     */
    public OperationsTab popOut() {
        // An open tab is recognised by the view's current parent.
        if (this.operationsView != null && !this.operationsView.isDisposed()
                && this.operationsView.getParent() instanceof OperationsTab) {
            OperationsTab open = (OperationsTab) this.operationsView.getParent();
            this.appWindow.getTabFolder().selectControl(open);
            return open;
        }
        // Two equal weights, copied into an ArrayList so the tab gets a list it can modify.
        List<Integer> weights = new ArrayList<>(List.of(1, 1));
        // One-slot array so the lambda can store the tab it creates. tab[0] stays null if openTab
        // never calls the factory.
        OperationsTab[] tab = new OperationsTab[1];
        this.appWindow.openTab(this.getTitle(), folder -> tab[0] = OperationsTab.create(folder, this.appWindow, weights, false));
        return tab[0];
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return this.ready;
    }

    @Override public void setVisible(boolean visible) {
        // A disposed view is rebuilt by initialize, with a new hub, before the pane is shown.
        if (this.operationsView.isDisposed()) {
            this.initialize();
        }
        super.setVisible(visible);
    }

    @Override public int[] getSizes() {
        // Falls back to the superclass sizes when nothing is saved under this key.
        return AppPreferences.getInstance().getLayouts().getIntArray("operationsPaneSize", super.getSizes());
    }

    @Override public void setSizes(int[] sizes) {
        super.setSizes(sizes);
        // Every change of sizes is written and saved to the preferences straight away.
        AppPreferences.getInstance().getLayouts().putIntArray("operationsPaneSize", sizes);
        AppPreferences.getInstance().save();
    }

    private boolean acceptsOperation(ProgressTask task) {
        return this.getOperationsView().accepts(task);
    }
}
