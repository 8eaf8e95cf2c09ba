/*
 * Displays one collection's indexes in a sortable tree, with a toolbar and shortcuts to add, edit,
 * drop, hide, copy and paste them. The constructor builds the header, toolbar, tree and status
 * bar, starts a schema scan for the index dialogs, and subscribes to index change events.
 * refreshIndexes reloads the list through IndexOperations and keeps expansion and selection by
 * index name. updateButtons derives every toolbar state from selectedIndex. Saves, drops and hide
 * toggles run on BackgroundTasks with task and callback objects that receive this tab. saveState
 * writes the tab to a ComponentState; the restoring constructor starts with no connection and
 * calls restoreView once one is available.
 */
package t3.eldanex.gui.index;

import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.IndexMenuState;
import app.eldanex.gui.StyledLabels2;
import app.eldanex.gui.TabKind;
import t3.eldanex.gui.index2.IndexDialogModel;
import t3.eldanex.gui.index.model.IndexContentProvider;
import t3.eldanex.gui.index.model.IndexModel;
import t3.eldanex.gui.index.model.IndexSaveResult;
import t3.eldanex.gui.index.model.IndexSpecEditor;
import t3.eldanex.gui.index.rules.IndexRules;
import app.utils.ActivityLog;
import app.utils.CollationException;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.IndexNames;
import app.utils.LogCategory;
import app.utils.Platform2;
import app.utils.TabSupport;
import t3.utils.tree.CollectionRef;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.FieldType;
import t3.utils.gui.ActionMenuItem;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutBinder;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.mongo.ShellValueConverter;
import t3.utils.mongo.schema.DefaultSchemaScanner;
import t3.utils.mongo.tasks.BackgroundTasks;
import t3.utils.schema.Colorable;
import t3.utils.schema.SchemaScanner;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.store.AppPreferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.TabEvents;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.swt.tabs.ConnectionTab;
import t3.utils.telemetry.AiHelperTelemetry;

/**
 * Shows the indexes from a collection.
 */
public final class IndexManagerTab extends ConnectionTab implements TabSupport, Colorable, TabEvents {

    /**
     * Static, so all instances of this class share it; showContextMenu disposes the previous menu
     * before building a new one, even if another tab created it.
     */
    private static Menu contextMenu;

    /**
     * The constructor alone does not call initialize(); this factory runs it right after
     * construction.
     */
    public static IndexManagerTab create(Composite parent, Connection2 connection, String databaseName, String collectionName, String indexName) {

        IndexManagerTab tab = new IndexManagerTab(parent, connection, databaseName, collectionName, indexName);
        tab.initialize();
        return tab;
    }

    /**
     * Label of the extra field that schemaScanDone adds to every scanned schema, so the index
     * dialogs get an entry beside the scanned fields.
     */
    public static final String ALL_FIELDS_WILDCARD = "$** (all fields)";
    /**
     * Passed as the last argument to startScan in scheduleLoad, next to the batch size taken from
     * the connection or the preferences.
     */
    public static final int SCAN_BATCH_SIZE = 100;
    final AppWindow appWindow = AppWindow.current();
    final ViewTabFolder parentView;
    Connection2 connection;
    final String database;
    final String collection;
    private final String originalIndexName;
    /**
     * The index that toolbar, menu and shortcut actions work on. It is set by updateSelection and
     * by name matching in refreshIndexes, and keeps its old value when the tree selection is not
     * exactly one row.
     */
    IndexModel selectedIndex;
    private final DatabaseInfoBar indexPanel;
    /**
     * Computed by checkHiddenSupport; false while there is no connection. It gates the hide item
     * and its info item in updateButtons.
     */
    boolean supportsHiddenIndexes;
    private ToolItem refreshItem;
    private ToolItem addItem;
    private ToolItem dropItem;
    private ToolItem editItem;
    private ToolItem detailsItem;
    private ToolItem hideItem;
    private ToolItem hiddenInfoItem;
    ToolItem copyItem;
    ToolItem pasteItem;
    /**
     * Empty until the scan finishes, then replaced on the UI thread by schemaScanDone; it is
     * passed to every CreateIndexDialog.
     */
    private DocumentRoot schemaDocument = new DocumentRoot();
    private final SchemaScanner indexService = new DefaultSchemaScanner();
    /**
     * Cancelled after a successful build in completeIndexSave, if set.
     */
    Timer loadTimer;
    Tree indexTree;
    TreeViewer treeViewer;
    private final TreeColumnLayout columnLayout = new TreeColumnLayout();
    /**
     * Names of the expanded rows, captured before the viewer input is replaced. Matching by name
     * lets expansion survive a reload that returns new IndexModel objects. Also written to the
     * saved state.
     */
    private List expandedNames = new ArrayList<>();
    /**
     * Kept in a field so the same reference is passed to subscribe in the constructor and to
     * unsubscribe in dispose.
     */
    private final Consumer<IndexChangeEvent> changeListener = this::onAppEvent;
    final IndexOperations indexOperations = new IndexOperations();
    StatusBar statusBar;
    private boolean isTimeSeries = false;
    /**
     * True only for tabs built from saved state; ensureConnected restores the view only when it is
     * set.
     */
    private boolean restoring = false;
    /**
     * Expanded names read from saved state; restoreView copies them into expandedNames once
     * connected.
     */
    private List expandedElements = new ArrayList();
    /**
     * Selected index name from saved state, handed to refreshIndexes by restoreView.
     */
    private String selectedIndexName;

    /**
     * Order matters here: the connection must be stored before checkHiddenSupport, and the toolbar
     * must exist before updatePasteState touches pasteItem. A null connection, as in the restoring
     * constructor, skips the time-series lookup and leaves hidden support off.
     */
    public IndexManagerTab(Composite owner, Connection2 connection, String databaseName, String collectionName, String indexName) {

        super(owner, SWT.NONE, connection);

        // The owner must be a ViewTabFolder; any other Composite fails this cast.
        this.parentView = (ViewTabFolder) owner;

        this.connection = connection;

        database = databaseName;
        collection = collectionName;

        setLayout(GridLayoutBuilder.builder().build());

        Composite header = new Composite(this, SWT.NONE);
        header.setLayout(GridLayoutBuilder.builder().margins(8, 8, 5, 5).build());
        header.setLayoutData(GridDataBuilder.builder().grab(true, false).build());

        indexPanel = DatabaseInfoBar.create(header, connection, databaseName, collectionName, TabKind.COLLECTION, Optional.of("Indexes"));
        indexPanel.setLayoutData(GridDataBuilder.builder().grab(true, false).build());

        SwtUtils.attachTo(this);

        checkHiddenSupport();

        originalIndexName = indexName;

        // The scan starts before the widgets exist. Its result reaches schemaScanDone, which
        // applies it later through asyncExec on the UI thread.
        scheduleLoad(databaseName, collectionName);

        createContents(this);

        if(null != connection) {
            // Stays false without a connection; the restoring constructor overwrites it with the
            // saved value.
            isTimeSeries = indexOperations.isTimeSeries(connection, databaseName, collectionName);
        }

        // Matched by the unsubscribe call in dispose.
        IndexChangeSubscriptions.getInstance().subscribe(changeListener);

        updatePasteState();
    }

    /**
     * Events are broadcast to every subscribed tab. INDEX_COPIED re-evaluates the paste button,
     * and TIMESERIES_INDEX_MODIFIED reloads the list while keeping the current selection. Both are
     * ignored until connection, database and collection are all known, as in a restored tab that
     * is not yet connected.
     */
    private void onAppEvent(IndexChangeEvent event) {

        if(IndexChangeEvent.INDEX_COPIED.equals(event)) {
            if(null != connection && null != database && null != collection) {
                updatePasteState();
            }
        }

        if(IndexChangeEvent.TIMESERIES_INDEX_MODIFIED.equals(event)) {
            if(null != connection && null != database && null != collection) {
                refreshIndexes( null != selectedIndex ? selectedIndex.getName() : null);
            }
        }
    }

    /**
     * Leaves the paste button unchanged when it does not exist (COPY_INDEX off), is disposed, or
     * when the clipboard is missing or holds no indexes. When copied indexes are present, the
     * button is enabled unless the tab is view-only.
     */
    final void updatePasteState() {

        if(SwtUtils.isNullOrDisposed(pasteItem)) {
            return;
        }
        
        if(null == appWindow.getConnectionTree().getClipboard()) {
            return;
        }
        
        if(CollectionUtils.isEmpty(appWindow.getConnectionTree().getClipboard().getIndexes())) {
            return;
        }

        if(CollectionUtils.isNotEmpty(appWindow.getConnectionTree().getClipboard().getIndexes())) {
            pasteItem.setEnabled(!isViewOnly());
        } else {
            pasteItem.setEnabled(false);
        }
    }

    @SuppressWarnings("oclint:LocalVariableCouldBeFinal")
	private void checkHiddenSupport() {

        // True when the connection reports support for server version 4.4, the version the
        // hidden-index tooltip names.
        if(null != connection) {
            supportsHiddenIndexes = connection.supports(ServerVersion.of(4, 4));
        } else {
            supportsHiddenIndexes = false;
        }
    }

    /**
     * The toolbar is created first, so it sits above the results pane in the single-column grid.
     * The five headings are read by position 0–4 in createTable, and the status bar sits in the
     * same pane below the tree.
     */
    private void createContents(Composite parent) {
        createToolbar(parent);
        Composite resultsPane = new Composite(parent, SWT.NONE);
        resultsPane.setLayoutData(GridDataBuilder.builder().grab(true, true).build());
        resultsPane.setLayout(GridLayoutBuilder.builder().margins(8, 8, 0, 8).build());
        createTable(resultsPane, Arrays.asList("Name", "Type", "Properties", "Size", "Usage"));
        Composite bottomPane = resultsPane;
        statusBar = new StatusBar(bottomPane);
    }

    @Override
    public String getDatabaseName() {
        return database;
    }

    @Override
    public String getCollectionName() {
        return collection;
    }

    /**
     * Returns null without an active connection. Otherwise the color is looked up by database, by
     * a group that is "$System" for system namespaces and "$Collections" for all others, and by
     * collection.
     */
    @Override
    public Color getColor() {
        if(null == getActiveConnection()) {
            return null;
        }

        String group = Connection2.isSystem(getDatabaseName(), getCollectionName()) ? "$System" : "$Collections";
        if(StringUtils.isBlank(originalIndexName)) {
            return getActiveConnection().getColors().colorFor(database, group, collection);
        }
        return getActiveConnection().getColors().colorFor(database, group, collection);
    }

    /**
     * Drop, edit, details, hide and hidden info start disabled, and updateButtons enables them
     * once one index is selected. Copy and paste exist only when the COPY_INDEX flag is on, which
     * is why other methods check those items for null or disposal.
     */
    private void createToolbar(Composite parent) {

        Composite toolbarPane = new Composite(parent, SWT.NONE);
        toolbarPane.setLayoutData(GridDataBuilder.builder().grab(true, false).build());
        toolbarPane.setLayout(GridLayoutBuilder.builder().spacing(8, 5).build());

        ToolBar toolbar = (ToolBar) ToolBarFactory.DEFAULT.create(toolbarPane);
        toolbar.setLayoutData(GridDataBuilder.builder().grab(true, false).build());

        refreshItem = new ToolItem(toolbar, SWT.PUSH);
        refreshItem.setImage(IconFactory.getImage(IconName.Refresh));
        ShortcutUtils.setToolTipWithSuffix(refreshItem, "Refresh", ActionId.INDEX_REFRESH, "");
        refreshItem.addSelectionListener(new IndexNameSelectionListener(this));

        new ToolItem(toolbar, SWT.SEPARATOR | SWT.VERTICAL);

        addItem = new ToolItem(toolbar, SWT.PUSH);
        addItem.setImage(IconFactory.getImage(IconName.Add));
        addItem.setText("Add index");
        addItem.setToolTipText("Add a new index");
        addItem.addSelectionListener(new AddIndexListener(this));

        dropItem = new ToolItem(toolbar, SWT.PUSH | SWT.NO_FOCUS);
        dropItem.setImage(IconFactory.getImage(IconName.Delete));
        dropItem.setText("Drop index");
        ShortcutUtils.setToolTipWithSuffix(dropItem, "Drop the selected index", ActionId.INDEX_DROP, "");
        dropItem.setEnabled(false);
        dropItem.addSelectionListener(new DropIndexListener(this));

        editItem = new ToolItem(toolbar, SWT.PUSH | SWT.NO_FOCUS);
        editItem.setImage(IconFactory.getImage(IconName.Edit));
        editItem.setText("Edit index");
        editItem.setEnabled(false);
        ShortcutUtils.setToolTipWithSuffix(editItem, "Edit the selected index", ActionId.INDEX_EDIT, "");
        editItem.addSelectionListener(new EditIndexListener(this));

        detailsItem = new ToolItem(toolbar, SWT.PUSH | SWT.NO_FOCUS);
        detailsItem.setImage(IconFactory.getImage(IconName.ViewDetails));
        detailsItem.setText("View details");
        detailsItem.setEnabled(false);
        ShortcutUtils.setToolTipWithSuffix(detailsItem, "View the selected index details", ActionId.INDEX_VIEW_DETAILS, "");
        detailsItem.addSelectionListener(new ViewDetailsListener(this));

        // A CHECK item, so its pressed look can show the state; updateButtons sets it from the
        // selected index's hidden flag.
        hideItem = new ToolItem(toolbar, SWT.CHECK);
        hideItem.setImage(IconFactory.getImage(IconName.HidePassword));
        hideItem.setText("Hide index");
        hideItem.setEnabled(false);
        hideItem.setToolTipText("Hide/Unhide the selected index");
        hideItem.addSelectionListener(new HideIndexListener(this));

        // Enabled and disabled together with hideItem in updateButtons.
        hiddenInfoItem = SwtUtils.createInfoItem(toolbar,
                "A hidden index is not visible to the query planner but it is kept updated." +
                "\n\nGood to evaluate the impact of dropping an index without actually dropping it." +
                " If the impact is negative, the index can be unhidden instead of having to recreate it." +
                "\n\nThe support of hidden index is from MongoDB 4.4.", 300);
        hiddenInfoItem.setEnabled(false);

        if(FeatureFlags2.isEnabled(getShell(), Feature.COPY_INDEX)) {

            new ToolItem(toolbar, SWT.SEPARATOR | SWT.VERTICAL);

            copyItem = new ToolItem(toolbar, SWT.PUSH | SWT.NO_FOCUS);
            copyItem.setImage(IconFactory.getImage(IconName.Copy));
            copyItem.setText("Copy");
            ShortcutUtils.setToolTipWithSuffix(copyItem, "Copy index", ActionId.INDEX_COPY, "");
            copyItem.addSelectionListener(new CopyIndexListener(this));
            
            pasteItem = new ToolItem(toolbar, SWT.PUSH | SWT.NO_FOCUS);
            pasteItem.setImage(IconFactory.getImage(IconName.Paste));
            pasteItem.setText("Paste");
            pasteItem.setEnabled(false);
            ShortcutUtils.setToolTipWithSuffix(pasteItem, "Paste index", ActionId.INDEX_PASTE, "");
            pasteItem.addSelectionListener(new PasteIndexListener(this));
        }
    }

    /**
     * Does nothing unless canModify allows the named index. Clearing the draft stops the next Add
     * from offering recovery. For a time-series collection, the event is published instead of
     * refreshing here. That event also reaches this tab through onAppEvent, which keeps the
     * current selection rather than the new name. The connection's cached index list is reloaded
     * last, with Logger::error as the error handler.
     */
    void completeIndexSave(IndexModel index, IndexSpecEditor indexSpec, String oldName) {

        if(indexOperations.canModify(connection, database, collection, index.getName())) {

            // clean up draft from local storage
            IndexDrafts.instance().clearDraft(connection, database, collection);

            CollectionRef collectionRef = indexOperations.findCollection(connection, database, collection);
            if(null != collectionRef) {
                indexOperations.runBuild(collectionRef, index.getIndexSpec(), indexSpec, oldName);
            }

            if(null != collectionRef && collectionRef.isTimeSeries()) {
                IndexChangeSubscriptions.getInstance().publish(IndexChangeEvent.TIMESERIES_INDEX_MODIFIED);
            } else {
                refreshIndexes(index.getName());
            }

            statusBar.setStatus("Index built successfully", StatusLevel.SUCCESS);

            if(null != loadTimer) {
                loadTimer.cancel();
            }
    
            connection.reloadIndexes(database, collection, Connection2.isSystem(database, collection), Logger::error);
        }

    }

    /**
     * Loads synchronously on the calling thread, and the refresh button stays disabled until the
     * load ends. After the disposed check, every return re-enables it. A null selection falls back
     * to the current index name. If no row matches the name, selectedIndex keeps its previous
     * value.
     */
    public void refreshIndexes(String selected) {
        if(isDisposed()) {
            return;
        }
        refreshItem.setEnabled(false);

        if(null == connection || null == database || null == collection) {
            refreshItem.setEnabled(true);
            return;
        }

        if(null == selected && null != selectedIndex) {
            selected = selectedIndex.getName();
        }

        List<IndexModel> indexes = indexOperations.listIndexes(connection, database, collection);
        if(SwtUtils.isNullOrDisposed(indexTree) || null == treeViewer || null == indexes) {
            refreshItem.setEnabled(true);
            return;
        }

        // Starts as an Integer and becomes a Double after the first addition. Example: rows of
        // 4096 and 8192 give counts (2, 12288.0).
        Number sizeSum = Integer.valueOf(0);
        IndexModel[] input = (IndexModel[]) indexes.toArray(new IndexModel[]{});

        // setInput replaces the tree items and loses their expansion, so the names are saved
        // before it and reapplied right after.
        saveExpandedNames();
        treeViewer.setInput(input);
        restoreExpanded(input);

        // Only top-level items are walked, so child rows neither add to the size total nor the
        // count, and selection can only land on an index row.
        for(TreeItem item: indexTree.getItems()) {
            IndexModel val = (IndexModel) item.getData();
            sizeSum =sizeSum.doubleValue() + val.getSize().doubleValue();
            final String entryName = val.getName();
            if(entryName.equals(selected)) {
                indexTree.setSelection(item);
                selectedIndex = val;
            }
        }

        updateButtons();
        statusBar.setCounts(indexTree.getItems().length, sizeSum);
        statusBar.clear();
        refreshItem.setEnabled(true);
    }

    /**
     * Builds a new list instead of clearing the old one. Only IndexModel elements are recorded;
     * expanded elements of other types are skipped.
     */
    final void saveExpandedNames() {
        
        expandedNames = new ArrayList<>();

        for(Object o: treeViewer.getExpandedElements()) {
            if(o instanceof IndexModel) {
                IndexModel u = (IndexModel) o;
                expandedNames.add(u.getName());
            }
        }
    }

    /**
     * A no-op when nothing was saved. Names missing from the new input are dropped: saved [a_1,
     * b_1] with b_1 gone expands only a_1.
     */
    private void restoreExpanded(IndexModel[] input) {

        if(CollectionUtils.isEmpty(expandedNames)) {
            return;
        }

        List<IndexModel> newExpanded = new ArrayList<>();

        for(IndexModel val: input) {
            String name = val.getName();
            if(expandedNames.contains(name)) {
                newExpanded.add(val);
            }
        }

        treeViewer.setExpandedElements(newExpanded.toArray());
        treeViewer.refresh();
    }

    /**
     * Nothing to do when a connection exists. Only restored tabs adopt the active connection and
     * rebuild the view; a tab that started without a connection and is not restoring stays
     * unconnected.
     */
    public void ensureConnected() {
        if(null != connection) {
            return;
        }

        if(restoring) {
            connection = getActiveConnection();
            restoreView();
        }
    }

    /**
     * The add button stays disabled until the dialog flow ends. If a failed draft exists, response
     * -1 (dismissed) aborts, 0 reuses and clears the draft, and 1 just clears it. No dialog opens
     * when awaitScan returns false, but the button is still re-enabled. The dialog model is built
     * with the new-index flag set and an empty name, and with onIndexSaved as the only callback.
     */
    public void onAddIndex() {

        addItem.setEnabled(false);

        AiHelperTelemetry.INSTANCE.logIndexAdd();

        SwtUtils.runAsync(() -> {
            statusBar.clear();
        
            IndexModel newRecord = new IndexModel();
            boolean recoveringDraft = false;

            // See if there is a completely new draft to recover
            IndexModel draft = IndexDrafts.instance().loadDraft(connection, database, collection);
            if(null != draft) {
                // Option 0, "Yes, continue", is passed as the default choice.
                int response = MessageBoxes.showOptions(getShell(), "Unsuccessful index creation was detected", "MongoDB did not create the last index you were working on. Do you want to continue working on that index?", 5, new String[]{"Yes, continue", "No, create new index"}, 0);
                if(response == -1) {
                    addItem.setEnabled(true);
                    return;
                } else if(response == 0) {
                    recoveringDraft = true;
                    newRecord = draft;
                    IndexDrafts.instance().clearDraft(connection, database, collection);
                } else if(response == 1) {
                    // discard draft
                    IndexDrafts.instance().clearDraft(connection, database, collection);
                }
            }

            if(indexService.awaitScan()) {
                CreateIndexDialog dialog = new CreateIndexDialog(getShell(), newRecord, new IndexDialogModel(true, false, connection.getServerVersion(), schemaDocument, "", recoveringDraft), this::onIndexSaved, null);
                dialog.open();
            }

            addItem.setEnabled(true);

        });

    }

    /**
     * Edit stays disabled after an early return for a system or missing selection. The dialog also
     * receives onToggleHidden, so hiding can be switched from inside it.
     */
    public void onEditIndex() {

        editItem.setEnabled(false);
        if(IndexRules.isSystemIndex(selectedIndex)) {
            return;
        }

        if(null == selectedIndex) {
            return;
        }

        AiHelperTelemetry.INSTANCE.logIndexModify();
        statusBar.clear();

        SwtUtils.runAsync(() -> {
            if(indexService.awaitScan()) {
                CreateIndexDialog dialog = new CreateIndexDialog(getShell(), selectedIndex, new IndexDialogModel(false, false, connection.getServerVersion(), schemaDocument, selectedIndex.getName(), false), this::onIndexSaved, this::onToggleHidden);
                dialog.open();
            }
            editItem.setEnabled(true);
        });
    }

    /**
     * Runs synchronously, unlike add and edit. The view-only flag is set, no callbacks are passed,
     * and the last model flag is true only when the index type equals "Clustered".
     */
    public void onViewDetails() {
        detailsItem.setEnabled(false);
        AiHelperTelemetry.INSTANCE.logIndexOpen();
        statusBar.clear();
        if(null == selectedIndex) {
            return;
        }
        boolean viewOnly = true;
        CreateIndexDialog dialog = new CreateIndexDialog(getShell(), selectedIndex, new IndexDialogModel(false, viewOnly, connection.getServerVersion(), schemaDocument, selectedIndex.getName(), false, selectedIndex.getType().equals("Clustered")), null, null);
        dialog.open();
        detailsItem.setEnabled(true);
    }

    /**
     * Blocked by requireEnabled when COPY_INDEX is off. The collection's current index names are
     * passed along with the target namespace.
     */
    final void onPasteIndex() {
        if(!FeatureFlags2.requireEnabled(getShell(), Feature.COPY_INDEX)) {
            return;
        }
        appWindow.getConnectionTree().pasteIndexes(connection, database, collection, indexOperations.getIndexNames(connection, database, collection));
    }

    /**
     * These bindings mirror the toolbar. Edit, drop and paste are disabled in view-only tabs, and
     * copy and paste are bound only with the flag on. Refresh passes "" when nothing is selected,
     * which no index name matches.
     */
    protected ShortcutTable createActionHandler() {

        ShortcutTable table = new ShortcutTable();

        table.bind(ActionId.INDEX_EDIT).enabledWhen(() -> !isViewOnly()).perform(this::onEditIndex);
        table.bind(ActionId.INDEX_DROP).enabledWhen(() -> !isViewOnly()).perform(this::onDropIndex);
        table.bind(ActionId.INDEX_VIEW_DETAILS).perform(this::onViewDetails);

        if(FeatureFlags2.isEnabled(getShell(), Feature.COPY_INDEX)) {
            table.bind(ActionId.INDEX_COPY).perform(this::onCopyIndex);
            table.bind(ActionId.INDEX_PASTE).enabledWhen(() -> !isViewOnly()).perform(this::onPasteIndex);
        }
        table.bind(ActionId.INDEX_REFRESH).perform(() -> refreshIndexes(null != selectedIndex ?  selectedIndex.getName(): ""));

        return table;
    }

    /**
     * Right-click and double-click first sync selectedIndex from the tree, so the menu or details
     * dialog acts on the current row. onSortColumn changes only the tree's sort column and
     * direction and then refreshes, which reapplies the IndexComparator that is given all five
     * columns.
     */
    private void createTable(Composite parent, List<String> headings) {

        Composite tableHolder = new Composite(parent, SWT.BORDER);
        tableHolder.setLayoutData(GridDataBuilder.builder().grab(true, true).build());

        indexTree = (Tree) ToolBarFactory.TREE.create(tableHolder);
        // Grid lines are turned off only on Windows.
        if(Platform2.isWindows()) {
            indexTree.setLinesVisible(false);
        }

        indexTree.addSelectionListener(new RefreshSelectionListener(this));

        indexTree.addListener(SWT.MouseDown, (Event e) -> {
            if(e.button == 3) {
                updateSelection();
                showContextMenu();
            }
        });

        indexTree.addListener(SWT.MouseDoubleClick, (Event e) -> {
            updateSelection();
            onViewDetails();
        });

        TreeColumn columnName = new TreeColumn(indexTree, SWT.NONE);
        columnName.setText(headings.get(0));
        columnName.addSelectionListener(new NameSortListener(this, columnName));

        TreeColumn columnType = new TreeColumn(indexTree, SWT.NONE);
        columnType.setText(headings.get(1));
        columnType.addSelectionListener(new ColumnSortListener(this, columnType));

        TreeColumn columnProperties = new TreeColumn(indexTree, SWT.NONE);
        columnProperties.setText(headings.get(2));
        columnProperties.addSelectionListener(new ColumnHeaderSortListener(this, columnProperties));

        TreeColumn columnSize = new TreeColumn(indexTree, SWT.NONE);
        columnSize.setText(headings.get(3));
        columnSize.addSelectionListener(new SizeSortListener(this, columnSize));

        TreeColumn columnUsage = new TreeColumn(indexTree, SWT.NONE);
        columnUsage.setText(headings.get(4));
        columnUsage.addSelectionListener(new UsageSortListener(this, columnUsage));

        treeViewer = new TreeViewer(indexTree);
        // Level 0 leaves rows collapsed; expansion is reapplied by name after each reload.
        treeViewer.setAutoExpandLevel(0);
        treeViewer.addTreeListener(new ExpandedRowsListener(this));

        TreeViewerColumn columnViewerName = new TreeViewerColumn(treeViewer, columnName);
        columnViewerName.setLabelProvider(new NameLabelProvider(this));

        TreeViewerColumn columnViewerType = new TreeViewerColumn(treeViewer, columnType);
        columnViewerType.setLabelProvider(new TypeLabelProvider(this));

        TreeViewerColumn columnViewerProperties = new TreeViewerColumn(treeViewer, columnProperties);
        columnViewerProperties.setLabelProvider(new PropertiesLabelProvider(this));

        TreeViewerColumn columnViewerSize = new TreeViewerColumn(treeViewer, columnSize);
        columnViewerSize.setLabelProvider(new SizeLabelProvider(this));

        TreeViewerColumn columnViewerUsage = new TreeViewerColumn(treeViewer, columnUsage);
        // Tooltip support is enabled on the shared tree viewer, reached here through the usage
        // column.
        ColumnViewerToolTipSupport.enableFor(columnViewerUsage.getViewer());
        columnViewerUsage.setLabelProvider(new UsageLabelProvider(this));

        // Equal weights of 30 give each of the five columns a fifth of the width.
        columnLayout.setColumnData(columnName, new ColumnWeightData(30));
        columnLayout.setColumnData(columnType, new ColumnWeightData(30));
        columnLayout.setColumnData(columnProperties, new ColumnWeightData(30));
        columnLayout.setColumnData(columnSize, new ColumnWeightData(30));
        columnLayout.setColumnData(columnUsage, new ColumnWeightData(30));

        tableHolder.setLayout(columnLayout);

        treeViewer.setContentProvider(new IndexContentProvider());
        treeViewer.setComparator(new IndexComparator(this, columnName, columnType, columnProperties, columnSize, columnUsage));

        ShortcutBinder.attach(indexTree, createActionHandler());
    }

    /**
     * A new column starts ascending, and clicking the same column again toggles direction: three
     * clicks on Size give up, down, up.
     */
    public void onSortColumn(TreeColumn column) {
        if(indexTree.getSortColumn() != column) {
            indexTree.setSortColumn(column);
            indexTree.setSortDirection(SWT.UP);
        } else {
            if(indexTree.getSortDirection() == SWT.UP) {
                indexTree.setSortDirection(SWT.DOWN);
            } else {
                indexTree.setSortDirection(SWT.UP);
            }
        }

        treeViewer.refresh();
    }

    /**
     * The batch size comes from the connection's settings, or from the preferences when there is
     * no connection. This tab is passed as the listener that receives schemaScanDone.
     */
    public void scheduleLoad(String databaseName, String collectionName) {

        int batchSize;
        if(connection != null) {
            batchSize = connection.getSettings().getBatchSize();
        } else {
            batchSize = AppPreferences.defaults().getBatchSize();
        }
        indexService.startScan(connection, databaseName, collectionName, batchSize, false, this, SCAN_BATCH_SIZE);
    }


    /**
     * Acts only when exactly one row is selected; a child row resolves to its parent's IndexModel
     * so actions target the index. Buttons are updated only when some index is known.
     */
    final void updateSelection() {

        if(indexTree.getSelection().length == 1) {
            TreeItem firstTreeItem = indexTree.getSelection()[0];
            if(null == firstTreeItem.getParentItem()) {
                selectedIndex = (IndexModel) firstTreeItem.getData();
            } else if(null != firstTreeItem.getParentItem()) {
                selectedIndex = (IndexModel) firstTreeItem.getParentItem().getData();
            }
        }

        if(null == selectedIndex) {
            return;
        }

        updateButtons();
    }

    /**
     * Returns early if the tab is already disposed. The wildcard field is added and the schema
     * swapped on the UI thread, so dialogs see either the old or the complete new schema. The
     * cancelled flag is not examined.
     */
    @Override
    public void schemaScanDone(DocumentRoot schema, boolean cancelled) {

        if(isDisposed()) {
            return;
        }

        getDisplay().asyncExec(() -> {
            schema.addField(new DocumentEventListener(ALL_FIELDS_WILDCARD, FieldType.ALL_TEXT_FIELDS));
            schemaDocument = schema;
        });
    }

    /**
     * Example: one non-system index, not view-only, on a server with hidden support enables add,
     * drop, edit, details, hide, info and copy. A system index leaves add, details and nothing
     * else. A view-only tab still allows details and copy.
     */
    private void updateButtons() {

        boolean hasSelection = hasSingleSelection();
        final boolean viewOnly = isViewOnly();

        final boolean isSystemIndex = hasSelection && IndexRules.isSystemIndex(selectedIndex);
        final boolean enableSelectedState = hasSelection && !isSystemIndex && !viewOnly;
        
        addItem.setEnabled(!viewOnly);
        dropItem.setEnabled(enableSelectedState);

        detailsItem.setEnabled(hasSelection);
        dropItem.setEnabled(enableSelectedState);
        editItem.setEnabled(enableSelectedState);

        final boolean enableHiddenItem = enableSelectedState && supportsHiddenIndexes;
        hideItem.setEnabled(enableHiddenItem);
        hiddenInfoItem.setEnabled(enableHiddenItem);
            
        // hasSelection guarantees selectedIndex is non-null before its spec is read.
        hideItem.setSelection(hasSelection && selectedIndex.getIndexSpec().isHidden());

        if(SwtUtils.isNullOrDisposed(copyItem) == false) {
            copyItem.setEnabled(hasSelection && !isSystemIndex);
        }

        updateToolbarState();
    }

    /**
     * Needs both exactly one tree row and a non-null selectedIndex.
     */
    private boolean hasSingleSelection() {
        return indexTree.getSelection().length == 1 && selectedIndex != null;
    }

    /**
     * The main Index menu's state while this tab is the active one, as the tool bar has it for the
     * selected index: Edit, Hide and Unhide (canAddIndex), View details (canModifyIndex), Copy and
     * Drop.
     */
    public IndexMenuState getIndexMenuState() {
        // canAddIndex and canDropIndex share one condition, canModifyIndex needs only a selection,
        // and indexVisible is true when nothing is selected or the selection is not hidden.
        final IndexMenuState state = new IndexMenuState();
        final boolean selected = hasSingleSelection();
        final boolean changeable = selected && !IndexRules.isSystemIndex(selectedIndex) && !isViewOnly();
        state.canAddIndex = changeable;
        state.canModifyIndex = selected;
        state.canCopyIndex = selected && !IndexRules.isSystemIndex(selectedIndex);
        state.canDropIndex = changeable;
        state.indexVisible = !selected || !selectedIndex.getIndexSpec().isHidden();
        return state;
    }

    /** Index menu "Hide Index" / "Unhide Index" while this tab is the active one. */
    public void toggleSelectedHidden() {
        // With no selection, onToggleHidden disables the hide item and returns.
        onToggleHidden(selectedIndex);
    }

    /**
     * Option 0 removes the selected row's children, compared by equals, and redraws before
     * DropIndexTask runs in the background with DropIndexCallback. Any other answer, including a
     * dismissed box, re-enables drop.
     */
    public void onDropIndex() {
        dropItem.setEnabled(false);

        AiHelperTelemetry.INSTANCE.logIndexDrop();

        if(null == selectedIndex) {
            return;
        }
        statusBar.clear();

        SwtUtils.runAsync(() -> {
            int code = MessageBoxes.showOptions(parentView.getShell(), "Drop Index", "Drop index " + selectedIndex.getName() + " ?\n\nThis operation cannot be undone.", 3, new String[]{"&Drop Index", "&Cancel"}, 0);
            if(code == 0) {
                for(TreeItem item: indexTree.getItems()) {
                    if(((IndexModel) item.getData()).equals(selectedIndex)) {
                        item.removeAll();
                        indexTree.redraw();
                    }
                }

                BackgroundTasks.run(new DropIndexTask(this), null, new DropIndexCallback(this));
            } else {
                dropItem.setEnabled(true);
            }
        });
    }

    /**
     * Ignored once disposed. The collection's operations are reset and the model saved as a draft,
     * so the next Add offers to continue it.
     */
    void onCreateError(Throwable error, IndexModel indexModel) {
        if(isDisposed()) {
            return;
        }
        CollectionRef collectionRef = indexOperations.findCollection(connection, database, collection);
        indexOperations.reset(collectionRef);
        IndexDrafts.instance().saveDraft(indexModel, connection, database, collection);
        MessageBoxes.showErrorException(getShell(), "Index creation error", error);
    }

    /**
     * A null index is ignored. A CollationException from reading the options is handled like a
     * failed creation, which saves the draft. Missing options get new IndexOptions, and a missing
     * name gets IndexNames.defaultName of the converted keys. The resolved name goes to both
     * SaveIndexTask and SaveIndexCallback.
     */
    private void onIndexSaved(IndexSaveResult result) {

        IndexModel newRecord = result.getIndex();
        String oldName = result.getName();
        boolean replace = result.isReplace();
        if(null == newRecord) {
            return;
        }
        Document d = ShellValueConverter.convert(newRecord.getIndexSpec().getKeys());
        IndexOptions iop = null;
        try {
            iop = newRecord.getIndexSpec().getOptions();
        } catch(CollationException mion) {
            onCreateError(mion, newRecord);
            return;
        }
        if(null == iop) {
            iop = new IndexOptions();
        }
        if(null != iop && null == iop.getName()) {
            iop.name(IndexNames.defaultName(d));
        }
        String indexName = iop.getName();
        BackgroundTasks.run(new SaveIndexTask(this, replace, oldName, indexName, d, iop), null, new SaveIndexCallback(this, newRecord, indexName, replace, oldName));
    }

    /**
     * Skips when the flag is off, nothing is selected, or the index is a system one. The published
     * event makes every open index tab, this one included, re-check its paste button.
     */
    public final void onCopyIndex() {

        if(!FeatureFlags2.requireEnabled(getShell(), Feature.COPY_INDEX)) {
            return;
        }

        if(null == selectedIndex || IndexRules.isSystemIndex(selectedIndex)) {
            return;
        }

        appWindow.getConnectionTree().copyIndexFromNames(connection, database, collection, selectedIndex.getName());
        IndexChangeSubscriptions.getInstance().publish(IndexChangeEvent.INDEX_COPIED);
    }

    /**
     * The hide item stays disabled while the task runs. The new state is the inverse of the
     * index's current hidden flag, and telemetry records hide or unhide to match.
     */
    void onToggleHidden(IndexModel index) {

        hideItem.setEnabled(false);

        if(null == index) {
            return;
        }

        boolean newState = !index.getIndexSpec().isHidden();
        if(newState) {
            AiHelperTelemetry.INSTANCE.logIndexHide();
        } else {
            AiHelperTelemetry.INSTANCE.logIndexUnHide();
        }
        BackgroundTasks.run(new HideIndexTask(this, index, newState), null, new HideIndexCallback(this, index));
    }

    /**
     * Focus moves to the tab first; the shared static menu is replaced, so at most one popup built
     * here is alive at a time.
     */
    private void showContextMenu() {

        setFocus();

        if(!SwtUtils.isNullOrDisposed(contextMenu)) {
            contextMenu.dispose();
        }

        contextMenu = createContextMenu();
    }

    /**
     * The menu is disposed with the tree and installed as its menu. The listener is attached
     * before setVisible(true), so it already receives the show event.
     */
    public Menu createContextMenu() {
        Menu menu = new Menu(indexTree.getShell(), SWT.POP_UP);
        indexTree.addDisposeListener(e -> menu.dispose());
        indexTree.setMenu(menu);
        menu.addMenuListener(new MenuOpenListener(this, menu));
        menu.setVisible(true);
        return menu;
    }

    /**
     * A no-op for a null or disposed menu; the menu itself is not disposed.
     */
    private static void disposeMenuItems(Menu menu) {
        if(!SwtUtils.isNullOrDisposed(menu)) {
            for(MenuItem menuItem: menu.getItems()) {
                menuItem.dispose();
            }
        }
    }

    /**
     * The click event is ignored; only the runnable is run.
     */
    final ActionMenuItem createMenuItem(Menu menu, String text, Runnable runnable) {

        return ActionMenuItem.create(text, menu, event -> {
                    runnable.run();
                });
    }

    @Override
    public boolean isClosable() {
        return false;
    }

    /**
     * Unsubscribing before super.dispose keeps broadcast events from reaching disposed widgets.
     */
    @Override
    public void dispose() {
        IndexChangeSubscriptions.getInstance().unsubscribe(changeListener);
        super.dispose();
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * The nullable label helpers let a tab without an active connection still log its opening.
     */
    @Override
    public void logTabOpened() {

        ActivityLog.log(
                getTabItem(), 
                LogCategory.INDEX_MANAGER, 
                StyledLabels2.styledForNullable(getActiveConnection(), database), 
                StyledLabels2.styledPairNullable(getActiveConnection(), database, collection));
    }

    /**
     * After the default refresh, the collection's node in the app window is refreshed when the
     * collection can be found.
     */
    @Override
    public void refresh() {

        if(!canRefresh()) {
            return;
        }

        TabSupport.super.refresh();
        CollectionRef collectionRef = indexOperations.findCollection(getActiveConnection(), getDatabaseName(), getCollectionName());
        if(null != collectionRef) {
            appWindow.refreshCollection(collectionRef);
        }
    }

    /**
     * Keys written here must match those read by the restoring constructor. A null original name
     * is stored as "", and the selected name falls back to it when nothing is selected.
     */
    public final IndexManagerTab2 saveState() {

        IndexManagerTab2 state = new IndexManagerTab2();

        saveCommon(state);

        String originalIndexState = null != originalIndexName ? originalIndexName : "";

        state.put("database", database);
        state.put("collection", collection);
        state.put("originalIndexName", originalIndexState);
        state.put("selectedIndex", null != selectedIndex ? selectedIndex.getName() : originalIndexState);
        state.put("expandedElements", null != expandedNames ? expandedNames : Collections.emptyList());
        state.put("isTimeSeriesCollection", isTimeSeries);

        addPanelState(state);
        return state;
    }

    private void addPanelState(IndexManagerTab2 state) {
        state.addInfoBar(indexPanel);
    }

    @Override
    public ComponentState getState() {
        return saveState();
    }

    private static final String INDEX_MANAGER_TAB = "IndexManagerTab";
    
    /**
     * Builds through the main constructor with no connection, then reads the saved keys. A state
     * without isTimeSeriesCollection fails on unboxing. The "parent" argument must be the
     * ViewTabFolder. When the connection comes back, the callback stores it, applies it to the
     * info bar and rebuilds the view on the UI thread.
     */
    public IndexManagerTab(IndexManagerTab2 state, ArgumentMap args) {
        this((Composite) args.get("parent"), null, (String) state.get("database"), (String) state.get("collection"), (String) state.get("originalIndexName"));

        initState();
        
        expandedElements = (List) state.get("expandedElements");
        selectedIndexName = (String) state.get("selectedIndex");
        isTimeSeries = (Boolean) state.get("isTimeSeriesCollection");

        restoring = true;

        restoreConnection(state, (Connection2 connection) -> {
            getParent().redraw();
            runOnUi(() -> {
                this.connection = connectionFrom(state);
                this.indexPanel.applyConnection(this.connection);
                restoreView();
            });
        });
    }

    /**
     * Hidden support is rechecked now that a connection exists. The list is reloaded selecting the
     * saved name, and the schema scan restarts with the real connection before the saved expansion
     * and paste state are applied.
     */
    private void restoreView() {

        checkHiddenSupport();

        refreshIndexes(selectedIndexName);
        scheduleLoad(this.database, this.collection);

        if(CollectionUtils.isNotEmpty(expandedElements)) {
            expandedNames = expandedElements;
            restoreExpanded((IndexModel[]) treeViewer.getTree().getData());
        }

        updatePasteState();
    }
}
