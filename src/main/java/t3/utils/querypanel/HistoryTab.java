/*
 * Shows the query history of one tab type as a searchable table above a preview pane in a vertical
 * splitter, with a toolbar for saving, deleting and clearing. A search goes to the history store,
 * and the matches are put into the table on the UI thread. The table reports back through the
 * HistoryTabContent callbacks, which update toolbar state and show items in the preview pane.
 * Apply and open hand the first selected item to the caller's consumers, and save hands the only
 * selected item on; each consumer is wrapped to run through SwtUtils.asyncExec. Delete and clear
 * change the store in the background, then reload the list with an empty filter. createContents
 * must run first.
 */
package t3.utils.querypanel;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.utils.querypanel.ItemKind;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareMode;
import t3.utils.saved.ui.dialog.ShareOperation;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ToolBarFactory;

public class HistoryTab implements HistoryTabContent, QueryTabContent {

    /**
     * Notified after the apply or open callback has been called, the reverse of the bookmark tab's
     * order.
     */
    private final ChangeNotifier changeNotifier;

    private Composite container;

    private ActionToolbar toolbar;

    /**
     * Created in createContents; refreshSelection and clearPreviewSelection return early while it
     * is null, whereas getSelectedItems, isEmpty and reloadHistory need it to exist.
     */
    private HistoryTable historyList;

    private final ItemKind queryKind;

    private final ResourceLocation tabType;

    private final BookmarkTab bookmarkTab;

    /**
     * Holds the splitter and, below it, the preview bar; it is laid out again whenever the preview
     * is collapsed or expanded.
     */
    private Composite sashHost;

    /**
     * Header strip that is shown only while the results are maximized in the splitter, and
     * excluded from the layout otherwise.
     */
    private Composite previewBar;

    private t3.eldanex.gui.bookmarks.QueryPreviewPane previewPane;

    private t3.utils.swt.WeightedSashForm splitter;

    /**
     * First splitter child, holding the history table; this is the control that expandPreview
     * maximizes.
     */
    private Composite resultsHost;

    private final t3.eldanex.gui.queries.HistoryStore historyStore;

    /**
     * Search text used for the first load and written back into the search bar by
     * refreshSelection; an empty string is used when it is absent.
     */
    private final Optional<String> initialFilter;

    private final BiConsumer applyCallback;

    private final BiConsumer openCallback;

    /**
     * Receives the toolbar operation and the selected item; called only from runHistoryAction.
     */
    private final BiConsumer actionCallback;

    public HistoryTab(ChangeNotifier changeNotifier,
                      ResourceLocation tabType,
                      t3.eldanex.gui.queries.HistoryStore historyStore,
                      BiConsumer applyConsumer,
                      BiConsumer openConsumer,
                      BiConsumer actionConsumer,
                      BookmarkTab bookmarkTab,
                      Optional<String> initialFilter) {
        this.changeNotifier = changeNotifier;
        this.tabType = tabType;
        this.historyStore = historyStore;

        // All three wrappers route calls through SwtUtils.asyncExec, so a consumer runs from that
        // task rather than inside applySelected, openSelected or runHistoryAction; this class
        // passes false as the apply and open flag.
        this.applyCallback = (item, createNew) -> t3.utils.swt.SwtUtils.asyncExec(() -> applyConsumer.accept(item, createNew));
        this.openCallback = (item, createNew) -> t3.utils.swt.SwtUtils.asyncExec(() -> openConsumer.accept(item, createNew));
        this.actionCallback = (action, item) -> t3.utils.swt.SwtUtils.asyncExec(() -> actionConsumer.accept(action, item));

        this.bookmarkTab = bookmarkTab;
        this.initialFilter = initialFilter;

		queryKind = ResourceLocation.getQueryType(this.tabType);
    }

    @Override
    public ItemKind getQueryType() {
        return queryKind;
    }

    @Override
    public Composite createContents(Composite parent) {

        container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.compact()
                                             .build());

        Composite toolbarHost = new Composite(container, SWT.NONE);
        toolbarHost.setLayoutData(GridDataBuilder.fill()
                                                 .grab(true, false)
                                                 .build());
        toolbarHost.setLayout(GridLayoutBuilder.compact()
                                               .setMargins(8, 5)
                                               .build());

        createToolbar(toolbarHost);

        t3.utils.swt.SwtUtils.addSeparator(container);

        // Handed to the history table, which builds its search controls in it.
        Composite filterHost = new Composite(container, SWT.NONE);
        filterHost.setLayoutData(GridDataBuilder.fill()
                                                .grab(true, false)
                                                .build());
        filterHost.setLayout(GridLayoutBuilder.compact()
                                              .setMargins(8, 8)
                                              .setSpacing(-1, 0)
                                              .build());

        // The only child that grabs vertical space, so the splitter and the preview bar take the
        // remaining height.
        sashHost = new Composite(container, SWT.NONE);
        sashHost.setLayoutData(GridDataBuilder.fill()
                                              .grab(true, true)
                                              .build());
        sashHost.setLayout(GridLayoutBuilder.compact()
                                            .setEdgeMargins(8,
                                                            8,
                                                            0,
                                                            8)
                                            .setSpacing(0, 8)
                                            .build());

        splitter = new t3.utils.swt.WeightedSashForm(sashHost, SWT.VERTICAL);
        splitter.setLayoutData(GridDataBuilder.fill()
                                              .grab(true, true)
                                              .build());
        splitter.setSashWidth(t3.utils.swt.SwtUtils.scale(8));
        {
            resultsHost = new Composite(splitter, SWT.NONE);
            resultsHost.setLayoutData(GridDataBuilder.fill()
                                                      .grab(true, true)
                                                      .build());
            resultsHost.setLayout(GridLayoutBuilder.withDefaultSpacing().build());

            // The first column title comes from columnTitle for this tab type, and the second is a
            // fixed execution-time heading; the search controls go into filterHost.
            historyList = new HistoryTable(resultsHost,
                                                     tabType,
                                                     this,
                                                     Arrays.asList(columnTitle(),
                                                                   "Execution date and time"),
                                                     this,
                                                     filterHost);
        }

        // The bar is added to sashHost after the splitter, so it sits below it; the preview panel
        // becomes the splitter's second child, and collapsePreview then hides the bar.
        createPreviewBar(sashHost);
        createPreviewPanel(splitter);
        collapsePreview();

        // Once the preview panel is added the splitter has two children, so results and preview
        // get weights 60 and 40; a lone child would get all 100.
        if (splitter.getChildren() != null && splitter.getChildren().length == 1) {
            splitter.setWeights(new int[] {100});
        } else {
            splitter.setWeights(new int[] {60, 40});
        }

        // The first load uses the initial filter and keeps any preview selection.
        reloadHistory(initialFilter.orElse(""), false);

        return container;
    }

    /**
     * The store search runs on the calling thread with the search bar's match-case setting; only
     * the table update, the optional selection clear and the state and preview sync are posted
     * through runOnUiThread.
     */
    @Override
    public void reloadHistory(String filter, boolean clearPreview) {
        boolean matchCase = historyList.getSearchBar().isMatchCase();
        var x = historyStore.search(filter, matchCase);

        t3.utils.swt.SwtUtils.runOnUiThread(t3.utils.swt.SwtUtils.getDisplay(), () -> {
            historyList.setItems(x);
            if (clearPreview) {
                clearPreviewSelection();
            }
            refreshState();
            syncPreview(previewPane, historyList);
        });
    }

    /**
     * Each call resets the search text to the initial filter before focusing it, replacing
     * anything typed since; nothing happens before the table exists or once the search bar is
     * disposed.
     */
    @Override
    public void refreshSelection() {
        if (historyList == null) return;

        var controller = historyList.getSearchBar();
        if (t3.utils.swt.SwtUtils.isDisposed(controller)) return;

        controller.setSearchText(initialFilter.orElse(""));
        controller.focusAndSelect();
    }

    /**
     * Builds the strip that appears below the splitter while the results are maximized: a label
     * naming the query kind and a push button with a collapse icon, each given its own listener
     * that holds this tab.
     */
    protected void createPreviewBar(Composite parent) {
        previewBar = new Composite(parent, SWT.BORDER);
        previewBar.setLayout(GridLayoutBuilder.create()
                                              .setNumColumns(2)
                                              .build());
        previewBar.setLayoutData(GridDataBuilder.create()
                                                .grab(true, false)
                                                .align(SWT.FILL, SWT.CENTER)
                                                .build());
        // Double-clicking the bar calls collapsePreview.
        previewBar.addMouseListener(new PreviewToggleListener(this));

        Label label = new Label(previewBar, SWT.NONE);
        label.setText(String.format("%s preview", queryKind.getDisplayName()));
        label.setLayoutData(GridDataBuilder.create()
                                           .align(SWT.LEFT, SWT.CENTER)
                                           .grab(true, false)
                                           .build());
        label.addMouseListener(new IndexEntryNode(this));

        var bar = (ToolBar) ToolBarFactory.widgetFactory11.createWidget(previewBar);
        var toggleButton = new ToolItem(bar, SWT.PUSH);
        toggleButton.setImage(IconFactory.getImage(IconName.CollapseUp));
        toggleButton.addSelectionListener(new CollapsePreviewListener(this));
    }

    /**
     * Clearing the maximized control gives both splitter children their space back; the bar then
     * gets a zero height hint and is hidden, and laying out sashHost with both flags applies this
     * to every descendant.
     */
    protected void collapsePreview() {
        // we do layouting because we want to exclude items (show/hide is not enough)
        splitter.setMaximizedControl(null);

        var d = (GridData) previewBar.getLayoutData();
        d.heightHint = 0;
        d.exclude = true;

        previewBar.setVisible(false);

        sashHost.layout(true, true);
    }

    /**
     * Builds the splitter's second child: a header with a label and an expand button, whose
     * borders are drawn through SwtUtils.drawBorders on each paint, and below it the preview pane
     * that onItemAdded and onItemUpdated fill.
     */
    protected void createPreviewPanel(Composite parent) {
        Composite previewHost = new Composite(parent, SWT.BORDER);
        previewHost.setLayout(GridLayoutBuilder.create()
                                               .setMargins(0, 0)
                                               .setSpacing(0, 0)
                                               .build());
        previewHost.setLayoutData(GridDataBuilder.create()
                                                 .grab(true, false)
                                                 .align(SWT.FILL, SWT.CENTER)
                                                 .build());

        Composite headerBar = new Composite(previewHost, SWT.NONE);
        headerBar.setLayout(GridLayoutBuilder.create()
                                             .setNumColumns(2)
                                             .build());
        headerBar.setLayoutData(GridDataBuilder.create()
                                               .grab(true, false)
                                               .align(SWT.FILL, SWT.CENTER)
                                               .build());
        headerBar.addMouseListener(new BookmarkEntry(this));
        headerBar.addPaintListener(e -> t3.utils.swt.SwtUtils.drawBorders(e.gc,
                                                                 headerBar,
                                                                 Theme.getColor("smooth-border",
                                                                               Display.getDefault()
                                                                                      .getSystemColor(SWT.COLOR_GRAY)),
                                                                 false,
                                                                 true,
                                                                 false,
                                                                 false));

        Label label = new Label(headerBar, SWT.NONE);
        label.setText(String.format("%s preview", queryKind.getDisplayName()));
        label.setLayoutData(GridDataBuilder.create()
                                           .align(SWT.LEFT, SWT.CENTER)
                                           .grab(true, false)
                                           .build());
        label.addMouseListener(new ExpandPreviewListener(this));

        var bar = (ToolBar) ToolBarFactory.widgetFactory11.createWidget(headerBar);
        var toggleButton = new ToolItem(bar, SWT.PUSH);
        toggleButton.setImage(IconFactory.getImage(IconName.ExpandDown));
        toggleButton.addSelectionListener(new ConnectionNode(this));

        createPreviewPane(previewHost);
    }

    /**
     * Maximizing resultsHost takes the preview panel out of the splitter; the bar below is
     * restored to its default height and shown, and double-clicking it brings the panel back
     * through collapsePreview.
     */
    protected void expandPreview() {
        splitter.setMaximizedControl(resultsHost);

        var d = (GridData) previewBar.getLayoutData();
        d.heightHint = SWT.DEFAULT;
        d.exclude = false;

        previewBar.setVisible(true);

        sashHost.layout(true, true);
    }

    /**
     * Picks the first column heading by tab type; an unknown tab type logs a warning and gets
     * "Undefined" instead of failing.
     */
    private String columnTitle() {
        String header;

        if (ResourceLocation.COLLECTION_TAB.equals(tabType)) {
            header = "Query";
        } else if (ResourceLocation.SQL_TAB.equals(tabType)) {
            header = "SQL query";
        } else if (ResourceLocation.INTELLI_SHELL.equals(tabType)) {
            header = "Shell script";
        } else if (ResourceLocation.AGGREGATION_EDITOR.equals(tabType)) {
            header = "Aggregation pipeline";
        } else {
            Logger.warn("Undefined column title");
            header = "Undefined";
        }

        return header;
    }

    @Override
    public void createToolbar(Composite parent) {
        // Handlers are passed in the order save, delete, clear, then a fourth that does nothing.
        toolbar = new ActionToolbar(parent,
                                    ShareMode.HISTORY,
                                    tabType,
                                    ignored -> onSave(),
                                    ignored -> onDelete(),
                                    ignored -> onClearClicked(),
                                    ignored -> {
                                    });
    }

    private void onSave() {
        runHistoryAction(ShareOperation.QUERY_HISTORY_SAVE_BUTTON);
    }

    private void onDelete() {
        deleteSelected();
    }

    private void onClearClicked() {
        clearHistory();
    }

    @Override
    public t3.eldanex.gui.queries.HistoryStore getHistoryStore() {
        return historyStore;
    }

    @Override
    public void createPreviewPane(Composite parent) {
        previewPane = new t3.eldanex.gui.bookmarks.QueryPreviewPane(parent, tabType);
    }

    @Override
    public void setActive(boolean active) {
    }

    /**
     * Clears only the table selection, and does nothing before createContents has built the table.
     */
    @Override
    public void clearPreviewSelection() {

        if (historyList == null) return;

        this.historyList.clearSelection();
    }

    /**
     * Reads the table directly, so it needs createContents to have run.
     */
    public List getSelectedItems() {
        return this.historyList.getSelection();
    }

    public boolean isEmpty() {
        return this.historyList.isEmpty();
    }

    /**
     * Passes the first selected history item as it is, without loading, with createNew false,
     * after logging telemetry; the change is notified once the callback has been scheduled.
     */
    @Override
    public void applySelected() {

        if (applyCallback == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        var selectedItems = this.getSelectedItems();
        if (isNothingSelected(container, selectedItems)) return;

        var historyItem = selectedItems.get(0);

        t3.utils.telemetry.AiHelperTelemetry.INSTANCE.logHistoryItemApplied(tabType);

        applyCallback.accept(historyItem, false);
        changeNotifier.notifyChanged();
    }

    /**
     * Opens only the first selected item, with createNew false and no telemetry.
     */
    @Override
    public void openSelected() {
        if (openCallback == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        var selectedItems = this.getSelectedItems();

        if (isNothingSelected(container, selectedItems)) {
            return;
        }

        var historyItem = selectedItems.get(0);
        openCallback.accept(historyItem, false);
        changeNotifier.notifyChanged();
    }

    /**
     * After confirmation the store deletion runs through runInBackground, and the list is reloaded
     * on the UI thread only when delete returns true, with an empty filter and the preview
     * selection kept.
     */
    @Override
    public void deleteSelected() {
        List<t3.eldanex.gui.queries.BookmarkItem> items = this.getSelectedItems();

        if (items == null || items.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }

        if (!confirmDelete(container, items.size())) {
            return;
        }

        t3.utils.swt.SwtUtils.runInBackground(t3.utils.swt.SwtUtils.getDisplay(), () -> {
            if (historyStore.delete(items)) {
                t3.utils.swt.SwtUtils.syncExec(container, () -> this.reloadHistory("", false));
            }
        });
    }

    /**
     * Also the toolbar's clear handler; the reload follows clear unconditionally, since clear
     * returns no result to check.
     */
    @Override
    public void clearHistory() {
        if (!confirmClear(container, "the history")) {
            return;
        }

        t3.utils.swt.SwtUtils.runInBackground(t3.utils.swt.SwtUtils.getDisplay(), () -> {
            historyStore.clear();

            t3.utils.swt.SwtUtils.syncExec(container, () -> this.reloadHistory("", false));
        });
    }

    // passes the single selected item, with a fresh id, to the action callback
    void runHistoryAction(ShareOperation action) {

        if (actionCallback == null) {
            return;
        }

        List<t3.eldanex.gui.queries.BookmarkItem> items = this.getSelectedItems();
        if (items == null || items.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }

        // Several selected items end the call with a debug log instead of using the first, unlike
        // apply and open.
        if (items.size() > 1) {
            Logger.debug("Multiple items selected");
            return;
        }

        items.get(0).setId(UUID.randomUUID());

        actionCallback.accept(action, items.get(0));
    }

    /**
     * Example: with three rows selected, single-selection actions are off and selection actions
     * on; content actions depend only on whether the table has rows, so a non-empty list with
     * nothing selected keeps them enabled.
     */
    @Override
    public void onUpdate() {
        var count = getSelectedItems().size();
        toolbar.setSingleSelectionActionsEnabled(count == 1);
        toolbar.setSelectionActionsEnabled(count > 0);
        toolbar.setContentActionsEnabled(!isEmpty());
    }

    /**
     * Every added item is shown in the preview pane.
     */
    @Override
    public void onItemAdded(t3.eldanex.gui.queries.BookmarkItem item) {
        previewPane.show(item);
    }

    /**
     * Updated items are shown the same way; the changed flag is not consulted.
     */
    @Override
    public void onItemUpdated(t3.eldanex.gui.queries.BookmarkItem item, boolean changed) {
        previewPane.show(item);
    }

    /**
     * A refresh only recomputes the toolbar state.
     */
    @Override
    public void onRefresh() {
        onUpdate();
    }
}
