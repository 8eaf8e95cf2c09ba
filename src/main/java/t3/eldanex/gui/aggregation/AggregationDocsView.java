package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.connman.Connection2;
import app.utils.docsview.ViewType;
import t3.utils.collectionview.CollectionBase;
import t3.utils.store.display.DisplaySettings;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.query.spec.AggregationSpec;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutBinder;
import t3.utils.keys.ShortcutTable;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.DocWriter;

/**
 * Read-only results view for an aggregation; refreshing reruns the query through a callback, not
 * by reading the cursor again. The documents are read from the cursor a page at a time and shown
 * in the documents view (tree, table or JSON).
 */
public class AggregationDocsView extends CollectionBase {

    protected AggregationController builder;
    protected Runnable refreshCallback;
    protected ToolItem refreshItem;

    /** The paging tool bar: refresh, previous and next page, the page size and the status. */
    protected ToolBar pagingToolBar;
    protected final List<ToolItem> pagingControls = new ArrayList<>();
    protected Combo pageSizeCombo;
    private ToolItem previousItem;
    private ToolItem nextItem;
    private Label statusLabel;

    private final AggregationSpec spec;
    private final MongoCursor<Document> cursor;
    /** The documents read from the cursor so far; pages are cut from them. */
    private final List<Document> loaded = new ArrayList<>();
    private boolean exhausted;
    private Connection2 connection;
    private DocWriter docWriter;
    private boolean exportAllowed;
    private Duration queryDuration;
    private final QueryTimer queryTimer = new QueryTimer();

    @SuppressWarnings("unchecked")
    public AggregationDocsView(Composite parent,
                               AggregationSpec spec, AggregationSpec secondarySpec, MongoCursor cursor,
                               AggregationController builder,
                               Runnable refreshCallback, DisplaySettings displaySettings, int originalPageSize) {

        super(parent, SWT.NONE);
        this.builder = builder;
        this.refreshCallback = refreshCallback;
        this.spec = spec;
        this.cursor = cursor;
        this.pageSize = originalPageSize > 0 ? originalPageSize : 50;
        if (spec != null) {
            databaseName = spec.getDatabaseName();
            collectionName = spec.getCollectionName();
        }
        setLayout(new org.eclipse.swt.layout.GridLayout(1, false));
        pagingToolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        pagingToolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        addToolbarItems();
        buildResultsArea(this);
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        init();
        onViewTypeSelected(displaySettings == DisplaySettings.TABLE_VIEW ? ViewType.TABLE
                : displaySettings == DisplaySettings.JSON_VIEW ? ViewType.JSON : ViewType.TREE);
        addDisposeListener(e -> {
            if (this.cursor != null) {
                this.cursor.close();
            }
        });
        goToPage(0, pageSize);
    }

    /** Aggregation results cannot be edited in place, so the context menu is built read-only. */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    protected void addToolbarItems() {
        // The refresh button and a separator are added ahead of the paging controls.
        refreshItem = new ToolItem(pagingToolBar, SWT.PUSH);
        refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
        refreshItem.setToolTipText("Refresh");
        refreshItem.addSelectionListener(new RefreshListener(this));
        pagingControls.add(new ToolItem(pagingToolBar, SWT.SEPARATOR));
        previousItem = new ToolItem(pagingToolBar, SWT.PUSH);
        previousItem.setText("<");
        previousItem.setToolTipText("Previous page");
        previousItem.addListener(SWT.Selection, e -> goToPage(resultPager.getOffset() - pageSize, pageSize));
        nextItem = new ToolItem(pagingToolBar, SWT.PUSH);
        nextItem.setText(">");
        nextItem.setToolTipText("Next page");
        nextItem.addListener(SWT.Selection, e -> goToPage(resultPager.getOffset() + pageSize, pageSize));
        ToolItem sizeItem = new ToolItem(pagingToolBar, SWT.SEPARATOR);
        pageSizeCombo = new Combo(pagingToolBar, SWT.DROP_DOWN);
        pageSizeCombo.setItems("10", "20", "50", "100", "200", "500", "1000");
        pageSizeCombo.setText(String.valueOf(pageSize));
        pageSizeCombo.addListener(SWT.DefaultSelection, e -> applyPageSize());
        pageSizeCombo.addListener(SWT.Selection, e -> applyPageSize());
        sizeItem.setControl(pageSizeCombo);
        sizeItem.setWidth(pageSizeCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 20);
        pagingControls.add(previousItem);
        pagingControls.add(nextItem);
        pagingControls.add(sizeItem);
    }

    private void applyPageSize() {
        try {
            int size = Integer.parseInt(pageSizeCombo.getText().trim());
            if (size > 0) {
                goToPage(0, size);
            }
        } catch (NumberFormatException e) {
            pageSizeCombo.setText(String.valueOf(pageSize));
        }
    }

    /**
     * Shows the page at the offset, reading the cursor on as far as the page needs; an offset
     * past the last document shows the last page.
     */
    @Override
    public void goToPage(int offset, int size) {
        pageSize = size;
        int from = Math.max(0, offset);
        while (!exhausted && loaded.size() < from + size) {
            if (cursor != null && cursor.hasNext()) {
                loaded.add(cursor.next());
            } else {
                exhausted = true;
            }
        }
        if (from >= loaded.size() && from > 0) {
            from = Math.max(0, (loaded.size() - 1) / size * size);
        }
        resultPager.setOffset(from);
        List<Document> page = loaded.subList(Math.min(from, loaded.size()), Math.min(from + size, loaded.size()));
        showDocuments(new ArrayList<>(page));
        boolean more = !exhausted || loaded.size() > from + size;
        previousItem.setEnabled(from > 0);
        nextItem.setEnabled(more && (!exhausted || from + size < loaded.size()));
        statusLabel.setText(describePage(from, page.size(), more));
        layout(true, true);
    }

    private String describePage(int from, int count, boolean more) {
        StringBuilder text = new StringBuilder();
        if (count == 0) {
            text.append(cursor == null ? "The pipeline wrote its output; no documents to show." : "No documents.");
        } else {
            text.append("Documents ").append(from + 1).append(" to ").append(from + count);
            if (!more) {
                text.append(" of ").append(loaded.size());
            }
        }
        if (queryDuration != null) {
            text.append("  (").append(queryDuration.toMillis()).append(" ms)");
        }
        return text.toString();
    }

    @Override
    public void refresh() {
        // When no callback is set, refresh does nothing even if allowed.
        if (!canRefresh()) {
            return;
        }
        if (refreshCallback != null) {
            refreshCallback.run();
        }
    }

    /** Whether the view may run its query again: it needs a connection. */
    protected boolean canRefresh() {
        return connection != null && !isDisposed();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        // refreshItem exists only after addToolbarItems has run, so this relies on the toolbar
        // being built first.
        refreshItem.setEnabled(isEnabled);
    }

    protected void init() {
        // One shortcut table is shared by the tree, JSON and table views and by the page size box,
        // so the same keys work in each.
        ShortcutTable shortcutTable = createShortcutHandler();
        ShortcutBinder.attach(documentView.getTreeViewer().getControl(), shortcutTable);
        ShortcutBinder.attach(documentView.getJsonText(), shortcutTable);
        KeyListener keyListener = ShortcutBinder.keyListener(shortcutTable);
        documentView.getTableViewer().getControl().addKeyListener(new RootKeyListener(this, keyListener));
        pageSizeCombo.addKeyListener(ShortcutBinder.keyListener(shortcutTable));
    }

    protected ShortcutTable createShortcutHandler() {
        ShortcutTable keyHandler = new ShortcutTable();
        keyHandler.builderForShortcut(ActionId.AGGREGATION_RUN_PIPELINE).setAction(
                () -> builder.runPipeline());
        keyHandler.builderForShortcut(ActionId.AGGREGATION_ADD_NEW_STAGE).setAction(
                () -> builder.addNewStage(true));
        return keyHandler;
    }

    @Override
    public Connection2 getConnection() {
        return connection;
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

    public void setExportAllowed(boolean exportAllowed) {
        this.exportAllowed = exportAllowed;
    }

    public boolean isExportAllowed() {
        return exportAllowed;
    }

    public void setQueryDuration(Duration queryDuration) {
        this.queryDuration = queryDuration;
        if (!SwtUtils.isNullOrDisposed(statusLabel)) {
            statusLabel.setText(describePage(resultPager.getOffset(), documentView.getDocuments().size(),
                    !exhausted || loaded.size() > resultPager.getOffset() + pageSize));
        }
    }

    public QueryTimer getQueryTimer() {
        return queryTimer;
    }

    public int getPageSize() {
        return pageSize;
    }

    /** The way the documents are shown, as the display setting that names it. */
    public DisplaySettings getCurrentViewType() {
        return isTableView() ? DisplaySettings.TABLE_VIEW : isJsonView() ? DisplaySettings.JSON_VIEW : DisplaySettings.TREE_VIEW;
    }

    /** The documents read from the cursor so far. */
    List<Document> getLoadedDocuments() {
        return loaded;
    }

    /** When the query behind the view started and ended. */
    public static class QueryTimer {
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
