/*
 * Shows the documents of a live aggregation cursor. It adds a refresh button and aggregation
 * keyboard shortcuts to the inherited documents view, and adds the query time to the status text.
 * Refresh does not run the query itself: it calls the callback the owner passed in, and only while
 * a connection is set and the widget is not disposed. The owner fills in the connection, names,
 * doc writer and query duration through setters after construction. The nested QueryTimer holds
 * the start and end times that the owner records.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Feature;
import app.utils.connman.Connection2;
import app.utils.docsview.SortOrder;
import app.utils.docsview.ViewType;
import t3.utils.docsview.cursor.LiveCursorView;
import t3.utils.store.display.DisplaySettings;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutBinder;
import t3.utils.keys.ShortcutTable;
import t3.utils.swt.tabs.DocWriter;

public class AggregationDocsView extends LiveCursorView {

    protected AggregationController builder;
    protected Runnable refreshCallback;
    protected ToolItem refreshItem;

    private DocWriter docWriter;
    private Duration queryDuration;
    private final QueryTimer queryTimer = new QueryTimer();

    public AggregationDocsView(Composite parent,
                               AggregationSpec spec, AggregationSpec secondarySpec, MongoCursor cursor,
                               AggregationController builder,
                               Runnable refreshCallback, DisplaySettings displaySettings, int originalPageSize) {

        // A page size of zero or less falls back to 50: for example 0 gives 50, while 200 is kept
        // as 200.
        super(parent, ViewType.AGGREGATION, spec, secondarySpec, cursor, SortOrder.Natural, displaySettings, null,
                originalPageSize > 0 ? originalPageSize : 50, Feature.AGGREGATION_EDITOR);
        this.builder = builder;
        this.refreshCallback = refreshCallback;
        // With a null spec the database and collection names stay unset until setDatabaseName and
        // setCollectionName are called.
        if (spec != null) {
            databaseName = spec.getDatabaseName();
            collectionName = spec.getCollectionName();
        }
    }

    @Override
    protected void addToolbarItems() {
        // The refresh button and its separator are added before the inherited items, so refresh
        // comes first on the paging toolbar.
        refreshItem = new ToolItem(pagingToolBar, SWT.PUSH);
        refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
        refreshItem.setToolTipText("Refresh");
        refreshItem.addSelectionListener(new RefreshListener(this));
        // The separator is kept in pagingControls together with the inherited paging items.
        pagingControls.add(new ToolItem(pagingToolBar, SWT.SEPARATOR));
        super.addToolbarItems();
    }

    @Override
    public void refresh() {
        if (!canRefresh()) {
            return;
        }
        // Without a callback, refresh does nothing even when canRefresh is true.
        if (refreshCallback != null) {
            refreshCallback.run();
        }
    }

    /** Whether the view may run its query again: it needs a connection. */
    protected boolean canRefresh() {
        // A disposed view also refuses, so a refresh that arrives after the tab closed does
        // nothing.
        return connection != null && !isDisposed();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        // refreshItem is only created in addToolbarItems, so this relies on the toolbar already
        // being built.
        refreshItem.setEnabled(isEnabled);
    }

    @Override
    public void init() {
        // One shortcut table serves the tree, the JSON text, the table and the page size combo, so
        // the same keys work wherever focus is. This relies on documentView and pageSizeCombo
        // already existing.
        ShortcutTable shortcutTable = createShortcutHandler();
        ShortcutBinder.attach(documentView.getTreeViewer().getControl(), shortcutTable);
        ShortcutBinder.attach(documentView.getJsonText(), shortcutTable);
        KeyListener keyListener = ShortcutBinder.keyListener(shortcutTable);
        // The table's listener is wrapped in RootKeyListener together with this view instead of
        // using the shared listener directly.
        documentView.getTableViewer().getControl().addKeyListener(new RootKeyListener(this, keyListener));
        pageSizeCombo.addKeyListener(ShortcutBinder.keyListener(shortcutTable));
    }

    protected ShortcutTable createShortcutHandler() {
        ShortcutTable keyHandler = new ShortcutTable();
        // Both actions go to the controller, so a shortcut here acts on the whole pipeline editor
        // and not only on this view.
        keyHandler.builderForShortcut(ActionId.AGGREGATION_RUN_PIPELINE).setAction(
                () -> builder.runPipeline());
        keyHandler.builderForShortcut(ActionId.AGGREGATION_ADD_NEW_STAGE).setAction(
                () -> builder.addNewStage(true));
        return keyHandler;
    }

    public void setConnection(Connection2 connection) {
        this.connection = connection;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setDocWriter(DocWriter docWriter) {
        this.docWriter = docWriter;
    }

    public void setQueryDuration(Duration queryDuration) {
        this.queryDuration = queryDuration;
    }

    /** The page's status with the time the query took. */
    @Override
    protected String getStatusText() {
        String text = super.getStatusText();
        // For example, a status text S with a 35 ms duration becomes S followed by two spaces and
        // "(35 ms)". With no duration set, the inherited text is returned unchanged.
        return queryDuration == null ? text : text + "  (" + queryDuration.toMillis() + " ms)";
    }

    public QueryTimer getQueryTimer() {
        return queryTimer;
    }

    /** The way the documents are shown, as the display setting that names it. */
    public DisplaySettings getCurrentViewType() {
        // The table view is checked first, then the JSON view, and the tree view is the fallback.
        return isTableView() ? DisplaySettings.TABLE_VIEW : isJsonView() ? DisplaySettings.JSON_VIEW : DisplaySettings.TREE_VIEW;
    }

    /** When the query behind the view started and ended. */
    public static class QueryTimer {
        /**
         * Nothing here checks that the end time comes after the start time; both are null until
         * set.
         */
        private LocalDateTime startTime;
        private LocalDateTime endTime;

        public void setStartTime(LocalDateTime startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(LocalDateTime endTime) {
            this.endTime = endTime;
        }

        public LocalDateTime getStartTime() {
            return startTime;
        }

        public LocalDateTime getEndTime() {
            return endTime;
        }
    }
}
