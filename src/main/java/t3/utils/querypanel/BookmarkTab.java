/*
 * Shows the saved bookmarks for one tab type in a panel with a toolbar, an actions strip and a
 * bookmarks table, and turns toolbar clicks, double-clicks and table events into apply, open, edit
 * and delete operations. Each operation reads the table selection through getSelectedItems and
 * works on the first selected node. Apply and open load that node asynchronously and then hand the
 * loaded item to the caller's consumer. createContents must run before any selection-based action,
 * because it builds the table and sets the container used as parent for warnings and
 * confirmations. The bookmark store is watched, so the table reloads whenever the store announces
 * a change, until the table host is disposed.
 */
package t3.utils.querypanel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.bookmarks.SelectionState;
import t3.queries.bookmarks.model.BookmarkNode;
import app.connections.tree.ShareItemHolder;
import app.utils.FeatureFlags;
import t3.utils.querypanel.ItemKind;
import t3.utils.userdata.bookmarks.common.BookmarkEditResult;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.saved.ui.dialog.ShareMode;
import t3.utils.saved.ui.dialog.ShareOperation;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class BookmarkTab implements QueryTabContent {

    /**
     * Notified before an apply or open is passed on; the notification goes out before the bookmark
     * has finished loading.
     */
    private final ChangeNotifier changeNotifier;

    private Composite container;

    private ActionToolbar toolbar;

    /**
     * Decides the query kind, the telemetry category, the toolbar and table setup, and whether
     * editBookmark runs the SQL feature check.
     */
    private final ResourceLocation tabType;

    private final ItemKind queryKind;

    private Composite listHost;

    /**
     * Created in createContents and null until then, which is why getSelectedItems, onClear and
     * refreshSelection check it before use.
     */
    public t3.eldanex.gui.bookmarks.BookmarksTable resultsTable;

    /**
     * Used only to register and remove the change listener that reloads the table; deletion goes
     * through the static BookmarkStore.deleteBookmarks instead.
     */
    private final t3.eldanex.gui.store.BookmarkStore filter;

    /**
     * Wraps the caller's consumer so that each call is handed to SwtUtils.asyncExec rather than
     * made in place; this class always passes true as the second argument.
     */
    private final BiConsumer applyCallback;

    private final BiConsumer openCallback;

    public BookmarkTab(ChangeNotifier changeNotifier,
                       ResourceLocation tabType,
                       t3.eldanex.gui.store.BookmarkStore filter,
                       BiConsumer applyConsumer,
                       BiConsumer openConsumer) {
        this.changeNotifier = changeNotifier;
        this.tabType = tabType;
        this.filter = filter;

        // The consumers are invoked from the task given to asyncExec, not directly from the
        // loadItem completion that calls these wrappers.
        this.applyCallback = (item, createNew) -> t3.utils.swt.SwtUtils.asyncExec(() -> applyConsumer.accept(item, createNew));
        this.openCallback = (item, createNew) -> t3.utils.swt.SwtUtils.asyncExec(() -> openConsumer.accept(item, createNew));

		// Derived once from the tab type; shown in warning texts and returned by getQueryType.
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

        // Holds only the toolbar and grabs horizontal space only, so it keeps its natural height.
        listHost = new Composite(container, SWT.NONE);
        listHost.setLayoutData(GridDataBuilder.fill()
                                              .grab(true, false)
                                              .build());
        listHost.setLayout(GridLayoutBuilder.compact()
                                            .setMargins(8, 5)
                                            .build());

        createToolbar(listHost);

        t3.utils.swt.SwtUtils.addSeparator(container);

        // Handed to the table, which puts its own controls here; it gets two columns when the team
        // sharing flag is on, otherwise one.
        Composite actionsHost = new Composite(container, SWT.NONE);
        actionsHost.setLayoutData(GridDataBuilder.fill()
                                                 .grab(true, false)
                                                 .build());
        actionsHost.setLayout(GridLayoutBuilder.create()
                                               .setNumColumns(FeatureFlags.TEAM_SHARING.isEnabled() ? 2 : 1)
                                               .setMargins(8, 8)
                                               .setSpacing(-1, 0)
                                               .build());

        // The only child that grabs vertical space, so the table takes whatever height remains.
        Composite tableHost = new Composite(container, SWT.NONE);
        tableHost.setLayoutData(GridDataBuilder.fill()
                                               .grab(true, true)
                                               .build());
        tableHost.setLayout(GridLayoutBuilder.compact()
                                             .setEdgeMargins(8,
                                                             8,
                                                             0,
                                                             8)
                                             .setSpacing(0, 8)
                                             .build());

        createResultsTable(actionsHost, tableHost);

        // Runs refreshSelection later through asyncExec rather than at once, after the built
        // container has been returned.
        t3.utils.swt.SwtUtils.asyncExec(this::refreshSelection);

        return container;
    }

    private void createResultsTable(Composite actionsHost, Composite tableHost) {
        // The table reports selection states to updateButtons and double-clicked nodes to
        // onDoubleClick; its open request ignores its argument and opens the current selection,
        // while the first callback does nothing.
        resultsTable = new t3.eldanex.gui.bookmarks.BookmarksTable(
                tabType,
                tableHost,
                actionsHost,
                tab -> {
                },
                this::updateButtons,
                this::onDoubleClick,
                i -> openSelected());
        // A query saved meanwhile (e.g. from the History tab) is listed at once.
        Runnable changed = () -> t3.utils.swt.SwtUtils.asyncExec(tableHost, resultsTable::reload);
        filter.addListener(changed);
        // Removing the listener on dispose stops the store from calling reload on a disposed
        // table.
        tableHost.addDisposeListener(e -> filter.removeListener(changed));
    }

    /**
     * The folder check uses the double-clicked object, but the node that is loaded and applied is
     * the first one in the table selection, passed with createNew true.
     */
    public void onDoubleClick(Object selected) {
        if (applyCallback == null) {
            Logger.debug("Consumer is null to apply method");
            return;
        }

        if (selected instanceof t3.queries.bookmarks.model.QueryFolder) {
            MessageBoxes.showWarning(container.getShell(), "Failed Operation", String.format("Please make sure you have selected a %s.", queryKind));
            return;
        }

        var selectedItems = this.getSelectedItems();

        if (isNothingSelected(container, selectedItems)) {
            return;
        }

        // The change is announced before loadItem completes; telemetry and the apply consumer run
        // only if the future completes normally.
        changeNotifier.notifyChanged();
        ((BookmarkNode) selectedItems.get(0))
                     .loadItem()
                     .thenAccept(e -> {
                         t3.utils.telemetry.AiHelperTelemetry.INSTANCE.logBookmarkApplied(tabType, ShareOperation.QUERY_HISTORY_DOUBLE_CLICK);
                         applyCallback.accept(e, true);
                     });
    }

    /**
     * Example: one selected folder makes the local hasSelection true, but folderSelected turns off
     * both single- and multi-selection actions; content actions stay on unless the folder is the
     * root or locked. Selecting the root disables all three groups.
     */
    private void updateButtons(SelectionState obj) {
        boolean hasSelection = obj.singleSelection && !obj.rootSelected;
        toolbar.setSingleSelectionActionsEnabled(hasSelection && !obj.folderSelected);
        toolbar.setSelectionActionsEnabled(hasSelection && !obj.folderSelected);
        toolbar.setContentActionsEnabled(obj.hasSelection && !obj.rootSelected && !obj.lockedSelected);
    }

    @Override
    public void createToolbar(Composite parent) {
        // Handlers are passed in the order edit, open, delete, clear, and each ignores its event
        // argument.
        toolbar = new ActionToolbar(parent,
                                    ShareMode.BOOKMARK,
                                    tabType,
                                    ignored -> onEdit(),
                                    ignored -> onOpen(),
                                    ignored -> onDelete(),
                                    ignored -> onClear());
    }

    private void onDelete() {
        deleteSelected();
    }

    private void onEdit() {
        // Telemetry records the result only once the edit future completes, including the early
        // failure results that editBookmark returns without opening a dialog.
        editBookmark().thenAccept(result -> t3.utils.telemetry.AiHelperTelemetry.INSTANCE.logBookmarkEdited(tabType, ShareOperation.QUERIES_EDIT_BUTTON, result));
    }

    @Override
    public void clearHistory() {
        // No-op
    }

    @Override
    public void clearPreviewSelection() {
        // No-op
    }

    @Override
    public void onUpdate() {
        // No-op
    }

    public void onOpen() {
        this.openSelected();
    }

    /**
     * Reloads this table if it exists, then the application-wide bookmark list; the panel stays
     * open.
     */
    private void onClear() {
        if (resultsTable != null) {
            resultsTable.reload();
        }

        app.eldanex.gui.AppWindow.getInstance().refreshBookmarks();
    }

    @Override
    public void setActive(boolean active) {

    }

    /**
     * Only focuses and selects the search text without resetting it; does nothing before the table
     * exists or once its search bar is disposed.
     */
    @Override
    public void refreshSelection() {
        if (resultsTable != null) {
            var controller = resultsTable.getSearchBar();
            if (t3.utils.swt.SwtUtils.isDisposed(controller)) return;
            controller.focusAndSelect();
        }
    }

    /**
     * Returns an empty list before createContents, so the callers' empty-selection checks also
     * cover a tab that has not been built.
     */
    public List getSelectedItems() {

        if (resultsTable != null) {
            return resultsTable.getSelectedItems();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Stops when nothing is selected or when checkLoadable has shown a warning; otherwise the
     * first node is loaded and applied with createNew true and logged as the load-button
     * operation.
     */
    @Override
    public void applySelected() {

        var selectedItems = this.getSelectedItems();
        if (isNothingSelected(container, selectedItems)) return;

        if (this.checkLoadable(container, (BookmarkNode) selectedItems.get(0))) return;

        changeNotifier.notifyChanged();

        ((BookmarkNode) selectedItems.get(0))
                     .loadItem()
                     .thenAccept(e -> {
                         t3.utils.telemetry.AiHelperTelemetry.INSTANCE.logBookmarkApplied(tabType, ShareOperation.QUERY_HISTORY_LOAD_BUTTON);
                         applyCallback.accept(e, true);
                     });
    }

    /**
     * Opens only the first selected node, after it loads; no telemetry is logged on this path.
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

        changeNotifier.notifyChanged();
        ((BookmarkNode) selectedItems.get(0))
                     .loadItem()
                     .thenAccept(item -> openCallback.accept(item, true));
    }

    /**
     * After confirmation with the selection count, the store deletion starts and the rows leave
     * the table at once. Example: a folder whose getQueries returns two queries, plus one loose
     * query, yields three QueryModel values for deleteBookmarks; nodes whose bookmark is not a
     * QueryModel are dropped.
     */
    @Override
    public void deleteSelected() {
        List<BookmarkNode> items = getSelectedItems();
        if (items == null || items.isEmpty()) {
            Logger.debug("No item selected");
            return;
        }

        if (!confirmDelete(container, items.size())) {
            return;
        }

        // The store deletion runs on a pool thread; a selected folder stands for the queries in it.
        CompletableFuture.runAsync(() -> t3.eldanex.gui.store.BookmarkStore.deleteBookmarks(
                items.stream()
                     .flatMap(n -> n instanceof t3.queries.bookmarks.model.QueryFolder f ? f.getQueries().stream() : java.util.stream.Stream.of(n))
                     .map(BookmarkNode::getBookmark)
                     .filter(t3.utils.query.QueryModel.class::isInstance)
                     .map(t3.utils.query.QueryModel.class::cast)
                     .toList())
        );

        // Runs as soon as runAsync returns, so the rows disappear before the store deletion has
        // finished.
        resultsTable.removeSelected();
    }

    /**
     * Shows a warning naming the tab's query kind and returns true when the node reports
     * isLoaded(); false lets the caller continue.
     */
    private boolean checkLoadable(Composite parent, BookmarkNode historyItem) {
        if (historyItem.isLoaded()) {
            MessageBoxes.showWarning(parent.getShell(),
                                         "Failed Operation",
                                         String.format(
                                                 "Please make sure you have selected a valid %s to load.", getQueryType()));
            return true;
        }

        return false;
    }

    /**
     * Resolves to a BookmarkEditResult. If nothing is selected, the bookmark is null, or the SQL
     * feature is unavailable on the SQL tab, it completes at once without a dialog. Otherwise it
     * logs that the editor opened, loads the node, and in the thenApply step opens the dialog
     * through syncExec, blocking that step until the dialog returns.
     */
    CompletableFuture<BookmarkEditResult> editBookmark() {
        List<BookmarkNode> items = getSelectedItems();
        if (isNothingSelected(container, items))
            return CompletableFuture.completedFuture(BookmarkEditResult.BOOKMARK_SELECTION_FAILURE);

        BookmarkNode row = items.get(0);

        t3.utils.query.QueryModel holder = row.getBookmark();
        if (holder == null) {
            return CompletableFuture.completedFuture(BookmarkEditResult.BOOKMARK_NOT_SAVED);
        }

        // SQL bookmarks can only be edited when the SQL feature is available
        if (ResourceLocation.SQL_TAB.equals(tabType) &&
                !app.utils.FeatureFlags2.checkFeature(container.getShell(), app.utils.Feature.SQL_QUERY)) {
            return CompletableFuture.completedFuture(BookmarkEditResult.BOOKMARK_NOT_SAVED);
        }

        t3.utils.telemetry.AiHelperTelemetry.INSTANCE.logEditBookmarkOpened(tabType, ShareOperation.QUERIES_EDIT_BUTTON);

        return row
                .loadItem()
                .thenApply(item -> {
                    // These holders exist because the dialog and its return code are set inside
                    // the syncExec lambda, which cannot assign local variables.
                    AtomicReference<t3.utils.userdata.bookmarks.common.dialogs.BookmarkEditDialog> dialog = new AtomicReference<>();
                    AtomicInteger res = new AtomicInteger();

                    t3.utils.swt.SwtUtils.syncExec(container, () -> {
                        dialog.set(new t3.utils.userdata.bookmarks.common.dialogs.BookmarkEditDialog(container.getShell(), item));
                        res.set(dialog.get().open());
                    });

                    // A return code of 1 or a deletion in the dialog skips the row refresh; in
                    // folder view the root folder path is expanded, and the result is
                    // BOOKMARK_DELETED if deleted, otherwise BOOKMARK_NOT_SAVED.
                    if (res.get() == 1 || dialog.get().isDeleted()) {

                        t3.utils.swt.SwtUtils.syncExec(container, () -> {
                            if (resultsTable.isFolderView()) {
                                resultsTable.getTreeViewer().expandPaths(
                                        Collections.singletonList(String.valueOf(t3.eldanex.gui.store.BookmarkStore.getRootFolderId()))
                                );
                            }
                        });

                        return dialog.get().isDeleted() ? BookmarkEditResult.BOOKMARK_DELETED : BookmarkEditResult.BOOKMARK_NOT_SAVED;
                    }

                    // On any other return code, the row is refreshed by the loaded item's id and
                    // the dialog's own result is returned.
                    t3.utils.swt.SwtUtils.syncExec(container, () -> resultsTable.refreshItem(item.getId()));

                    return dialog.get().getResult();
                });
    }
}
