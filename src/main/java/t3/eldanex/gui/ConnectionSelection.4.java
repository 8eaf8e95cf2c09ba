package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import app.utils.DateFormatter;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import t3.utils.connman.access.PermissionCheck;
import t3.utils.gui.ActionMenuItem;
import t3.utils.store.ActiveView;
import t3.utils.store.AppPreferences;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.state.StatefulComponent;
import t3.utils.tree.BaseTreeMenu;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.SearchNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.TreeFolderNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folders.AuthNode;
import t3.utils.tree.folders.BucketNode;
import t3.utils.tree.folders.GridFsNode;
import t3.utils.tree.folders.SessionNode;

/**
 * Tree context menu built per node kind. Each build*MenuState method turns the current selection
 * into a MenuPermissions, and the matching add*MenuItems method adds only the items those
 * permissions allow, in a fixed order. An empty or missing selection always yields a fresh
 * MenuPermissions with nothing set.
 */
public final class ConnectionSelection extends BaseTreeMenu implements StatefulComponent {

    /**
     * Copied items kept for the lifetime of this menu. The paste permissions read its contents and
     * its dirty flag.
     */
    private SelectionSummary clipboard = new SelectionSummary();

    // ==== VIEW MENU ====

    public MenuPermissions buildViewMenuState() {
        final MenuPermissions permissions = new MenuPermissions();
        final List<ViewNode> nodes = new ArrayList<>();
        final Object[] selectedData = getSelectedData();
        // getSelectedData may return null; null and empty are treated alike.
        if (selectedData == null || selectedData.length == 0) {
            return permissions;
        }

        final boolean allSameConnection = allSameConnection(selectedData);
        // The short-circuit means the parent comparison only runs for a single-connection
        // selection, so allSameParent being true implies allSameConnection is true too.
        final boolean allSameParent = allSameConnection && allSameParent(selectedData);

        boolean allViews = true;
        for (Object item : selectedData) {
            if (item instanceof ViewNode) {
                nodes.add((ViewNode) item);
            } else {
                allViews = false;
            }
        }

        // A selection with no view in it yields the empty state, even when other node kinds are
        // present.
        if (nodes.isEmpty()) {
            return permissions;
        }

        // Actions that act on existing nodes (copy, export, copy name) require allEnabled. Actions
        // that change or add nodes require noneEnabled. A selection mixing enabled and disabled
        // nodes gets neither kind.
        final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
        final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);
        // A single view counts as single only if nothing else is selected: a view plus any other
        // node has size 1 but allViews false.
        final boolean singleNode = allSameConnection && allViews && nodes.size() == 1;

        permissions.intelliShell = singleNode;
        permissions.openTab = singleNode;
        // Editing is offered only when the view's definition carries a source.
        permissions.editView = noneEnabled && singleNode && nodes.get(0).getDefinition().source != null;
        permissions.aggregation = singleNode;
        permissions.sql = singleNode;
        permissions.renameView = noneEnabled && singleNode;

        permissions.copyName = allEnabled && allViews;
        permissions.copy = allEnabled && allSameParent && allViews;
        // Export does not require an all-view selection. A mixed selection with at least one view
        // still gets it, as long as it spans one connection.
        permissions.export = allEnabled && isSingleConnectionSelection();
        permissions.addView = noneEnabled && singleNode;
        // drop and remove always carry the same value.
        permissions.drop = permissions.remove = noneEnabled && allSameConnection && allViews;
        permissions.statistics = singleNode;
        permissions.currentOperations = singleNode;
        permissions.serverInfo = singleNode;
        permissions.analyzeSchema = singleNode;
        permissions.searchView = singleNode;
        permissions.plural = nodes.size() > 1;
        permissions.mask = allViews && allSameConnection;
        permissions.metadata = singleNode;

        return permissions;
    }

    private void addViewMenuItems(final Menu menu) {
        final MenuPermissions permissions = buildViewMenuState();
        if (permissions.openTab) {
            final ActionMenuItem e1 = addOpenViewTabItem(menu);
            if (e1 != null) {
                // The open-tab item is the menu default in every case. The Enter accelerator is
                // attached only when the preferred default view is the collection view. The other
                // open items below do the same check, so at most one of them gets Enter.
                if (AppPreferences.getInstance().getDefaultView() == ActiveView.COLLECTION_VIEW) {
                    e1.setAccelerator(SWT.CR);
                }
                menu.setDefaultItem(e1);
            }
            // Selection actions appear only together with the open-tab item, i.e. for exactly one
            // view.
            addSelectionActions(menu);
        }
        if (permissions.intelliShell) {
            final MenuItem e2 = addIntelliShellItem(menu, "Open Inte&lliShell");
            if (e2 != null && AppPreferences.getInstance().getDefaultView() == ActiveView.INTELLISHELL) {
                e2.setAccelerator(SWT.CR);
            }
        }
        if (permissions.sql) {
            final MenuItem e3 = addOpenSqlItem(menu);
            if (e3 != null && AppPreferences.getInstance().getDefaultView() == ActiveView.SQL) {
                e3.setAccelerator(SWT.CR);
            }
        }
        if (permissions.aggregation) {
            final ActionMenuItem e4 = addAggregationEditorItem(menu);
            if (e4 != null) {
                if (AppPreferences.getInstance().getDefaultView() == ActiveView.AGGREGATION_BUILDER) {
                    e4.setAccelerator(SWT.CR);
                }
                // The separator follows the aggregation item only when that item was actually
                // created.
                MenuUtils.addTrailingSeparator(menu);
            }
        }
        if (permissions.export) {
            // The flag passed is true for a singular label. For example, one selected view gives
            // plural false and so pluralize("View", true).
            addLabeledItem(menu, "&Export " + DateFormatter.pluralize("View", !permissions.plural)
                    + "...");
        }
        if (permissions.copy) {
            addCopyViewMenuItem(menu, permissions);
        }
        if (permissions.copyName) {
            addCopyNameItem(menu, permissions);
            MenuUtils.addTrailingSeparator(menu);
        }
        // The SQL migration submenu is added for every view selection, independent of the computed
        // permissions.
        addSqlMigrationMenu(menu, permissions, false, true);

        if (permissions.metadata) {
            addItemMetadataMenu(menu, permissions, false, true);
        }

        if (permissions.editView) {
            addEditViewItem(menu);
        }
        if (permissions.renameView) {
            addRenameViewItem(menu);
        }
        if (permissions.drop) {
            addDropViewItem(menu, permissions);
            MenuUtils.addTrailingSeparator(menu);
        }
        if (permissions.addView) {
            addAddViewItem(menu, "Add Vie&w Here...", true);
            MenuUtils.addTrailingSeparator(menu);
        }
        if (permissions.mask) {
            addMaskItem(menu, permissions, "View");
        }
        if (permissions.analyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }
        if (permissions.searchView) {
            addViewSearchItem(menu);
            MenuUtils.addTrailingSeparator(menu);
        }
        if (permissions.currentOperations) {
            addCurrentOperationsItem(menu, true);
        }
        if (permissions.serverInfo) {
            addServerInfoMenu(menu);
            MenuUtils.addTrailingSeparator(menu);
        }
    }

    // ==== BUCKET MENU ====

    public MenuPermissions buildBucketMenuState() {
        final MenuPermissions permissions = new MenuPermissions();
        final List<SearchNode> nodes = new ArrayList<>();
        final Object[] selectedData = getSelectedData();
        if (selectedData == null || selectedData.length == 0) {
            return permissions;
        }

        final boolean allSameConnection = allSameConnection(selectedData);
        final boolean allSameParent = allSameConnection && allSameParent(selectedData);

        boolean allBuckets = true;
        for (Object item : selectedData) {
            if (item instanceof SearchNode) {
                nodes.add((SearchNode) item);
            } else {
                allBuckets = false;
            }
        }

        if (nodes.isEmpty()) {
            return permissions;
        }

        final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
        final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);
        final boolean singleNode = allSameConnection && allBuckets && nodes.size() == 1;

        permissions.intelliShell = singleNode;
        permissions.sql = singleNode;
        permissions.openGridFs = singleNode;
        permissions.copy = allEnabled && allSameParent && allBuckets;
        permissions.copyName = allEnabled && allBuckets;
        // Paste targets exactly one node and depends on what the clipboard currently holds.
        permissions.paste = noneEnabled && singleNode && clipboard.hasViews();
        permissions.export = allEnabled && isSingleConnectionSelection();
        permissions.drop = permissions.remove = noneEnabled && allSameConnection && allBuckets;
        permissions.serverInfo = singleNode;
        permissions.plural = nodes.size() > 1;
        permissions.metadata = singleNode;

        return permissions;
    }

    private void addBucketMenuItems(final Menu menu) {
        final MenuPermissions permissions = buildBucketMenuState();
        if (permissions.openGridFs) {
            final ActionMenuItem e1 = addOpenGridFsViewItem(menu);
            if (e1 != null) {
                // Unlike the view and collection menus, the GridFS item gets Enter regardless of
                // the default-view preference.
                e1.setAccelerator(SWT.CR);
                menu.setDefaultItem(e1);
            }
        }
        if (permissions.export) {
            addLabeledItem(menu, "&Export " + DateFormatter.pluralize("Bucket", !permissions.plural)
                    + "...");
        }
        if (permissions.copy) {
            addCopyBucketMenuItem(menu, permissions);
        }
        if (permissions.copyName) {
            addCopyNameItem(menu, permissions);
            MenuUtils.addTrailingSeparator(menu);
        }
        if (permissions.metadata) {
            addItemMetadataMenu(menu, permissions, false, true);
        }
        if (permissions.drop) {
            addDropBucketItem(menu, permissions);
            MenuUtils.addTrailingSeparator(menu);
        }
        if (permissions.intelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
            MenuUtils.addTrailingSeparator(menu);
        }
        if (permissions.serverInfo) {
            addServerInfoMenu(menu);
            MenuUtils.addTrailingSeparator(menu);
        }
    }

    // ==== COLLECTION MENU ====

    public MenuPermissions buildCollectionMenuState() {
        final MenuPermissions permissions = new MenuPermissions();
        final Object[] selectedData = getSelectedData();
        if (selectedData == null || selectedData.length == 0) {
            return permissions;
        }

        final List<TreeFolderNode> nodes = new ArrayList<>();
        Connection2 connection = null;
        // The connection used for the addView permission check is that of the last TreeNode in the
        // selection. Earlier TreeNodes are overwritten.
        for (Object item : selectedData) {
            if (item instanceof TreeNode) {
                connection = ((TreeNode) item).getConnection();
            }
        }

        final boolean allSameConnection = allSameConnection(selectedData);
        final boolean allSameParent = allSameConnection && allSameParent(selectedData);

        boolean allCollectionsOrSystems = true;
        for (Object item : selectedData) {
            if (item instanceof TreeFolderNode) {
                nodes.add((TreeFolderNode) item);
            } else if (item instanceof ServerNode) {
                // A single ServerNode anywhere in the selection cancels the whole collection menu
                // state, even if collections are also selected.
                return permissions;
            } else {
                allCollectionsOrSystems = false;
            }
        }

        if (nodes.isEmpty()) {
            return permissions;
        }
        // This guard is required, not defensive: connection is dereferenced for the addView
        // permission below, and it stays null when no selected item is a TreeNode.
        if (connection == null) {
            return permissions;
        }

        // Stops at the first read-only folder. Writeability only gates copying.
        boolean allWriteable = true;
        for (final TreeFolderNode node : nodes) {
            if (!node.isWriteable()) {
                allWriteable = false;
                break;
            }
        }

        final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
        final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);
        final boolean singleNode = allSameConnection && allCollectionsOrSystems && nodes.size() == 1;

        permissions.intelliShell = singleNode;
        permissions.openTab = singleNode;
        permissions.addIndex = noneEnabled && singleNode;
        permissions.sql = singleNode;
        permissions.aggregation = singleNode;
        permissions.mapReduce = singleNode;
        permissions.valueSearch = singleNode;
        // Copy additionally demands a shared parent and writeable folders, so a copy source is
        // never spread across parents or connections.
        permissions.copy = allEnabled && allSameParent && allCollectionsOrSystems && allWriteable;
        permissions.copyName = allEnabled && allCollectionsOrSystems;
        permissions.export = allEnabled && isSingleConnectionSelection();
        permissions.importData = noneEnabled && singleNode;
        // Besides a single disabled-free collection, adding a view also needs the connection to
        // pass this permission check.
        permissions.addView = noneEnabled && singleNode && connection.hasPermission(PermissionCheck.of(3, 3));
        permissions.statistics = singleNode;
        permissions.currentOperations = singleNode;
        // Compare allows any number of collections, but only from one connection.
        permissions.compare = allSameConnection && allCollectionsOrSystems;
        permissions.analyzeSchema = singleNode;
        permissions.refreshNode = singleNode;
        permissions.statistics = singleNode;
        permissions.serverInfo = singleNode;
        permissions.plural = nodes.size() > 1;

        return permissions;
    }

    private void addConnectMenuItem(final Menu menu) {
        createConnectItem(menu, "Connect...");
        MenuUtils.addTrailingSeparator(menu);
    }

    /**
     * The accelerator comes from the shortcut settings for the connect action rather than being
     * fixed. The listener is given this menu.
     */
    private ActionMenuItem createConnectItem(final Menu menu, final String text) {
        final ActionMenuItem e1 = new ActionMenuItem(menu, SWT.NONE);
        e1.setText(text);
        e1.initialize();
        ShortcutUtils.setMenuAccelerator(e1, ActionId.MAIN_MENU_FILE_CONNECT);
        e1.addSelectionListener(new ShowPanelSelectionListener(this));
        return e1;
    }

    private void addCollectionMenuItems(final Menu menu) {
        final MenuPermissions permissions = buildCollectionMenuState();
        if (permissions.storedFunctions) {
            final ActionMenuItem e1 = addTextItem(menu, "Add / Edit Stored &Functions");
            e1.setAccelerator(SWT.CR);
            menu.setDefaultItem(e1);
            MenuUtils.addTrailingSeparator(menu);
        }
        if (permissions.openTab) {
            final ActionMenuItem e2 = addOpenCollectionTabItem(menu);
            if (e2 != null) {
                if (AppPreferences.getInstance().getDefaultView() == ActiveView.COLLECTION_VIEW) {
                    e2.setAccelerator(SWT.CR);
                }
                menu.setDefaultItem(e2);
            }
            addOpenCollectionCustomPageSizeItem(menu);
        }
        if (permissions.intelliShell) {
            final MenuItem e3 = addIntelliShellItem(menu, "Open Inte&lliShell");
            if (e3 != null && AppPreferences.getInstance().getDefaultView() == ActiveView.INTELLISHELL) {
                e3.setAccelerator(SWT.CR);
            }
        }
        if (permissions.sql) {
            final MenuItem e4 = addOpenSqlItem(menu);
            if (e4 != null && AppPreferences.getInstance().getDefaultView() == ActiveView.SQL) {
                e4.setAccelerator(SWT.CR);
            }
        }
        if (permissions.aggregation) {
            final ActionMenuItem e5 = addAggregationEditorItem(menu);
            if (e5 != null && AppPreferences.getInstance().getDefaultView() == ActiveView.AGGREGATION_BUILDER) {
                e5.setAccelerator(SWT.CR);
            }
        }
        if (permissions.mapReduce) {
            addMapReduceItem(menu);
        }
        if (permissions.valueSearch) {
            addValueSearchItem(menu);
            MenuUtils.addTrailingSeparator(menu);
        }
        if (permissions.export) {
            addLabeledItem(menu, "&Export " + DateFormatter.pluralize("Collection", !permissions.plural)
                    + "...");
        }
        if (permissions.importData) {
            addEnabledItem(menu, "&Import Data...", true);
        }
        if (permissions.copy) {
            addCopyCollectionItem(menu, permissions);
        }
        if (permissions.copyName) {
            addCopyNameItem(menu, permissions);
            MenuUtils.addTrailingSeparator(menu);
        } // Copy Name
        if (permissions.addIndex) {
            addCustomItem(menu, "Add Inde&x...");
        }
        if (permissions.addView) {
            addAddViewItem(menu, "Add Vie&w Here...", true);
        }
        // This separator is added whether or not any of the items above it were created.
        MenuUtils.addTrailingSeparator(menu);
        if (permissions.analyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }
        if (permissions.compare) {
            addCompareItem(menu);
            MenuUtils.addTrailingSeparator(menu);
        }
        if (permissions.currentOperations) {
            addCurrentOperationsItem(menu, true);
        }
        if (permissions.statistics) {
            addCollectionStatisticsItem(menu);
        }
        if (permissions.serverInfo) {
            addServerInfoMenu(menu);
            MenuUtils.addTrailingSeparator(menu);
        }
        if (permissions.refreshNode) {
            addRefreshNodeItem(menu);
        }
    }

    // === DATABASE MENU ===

    public MenuPermissions buildPasteMenuState() {
        final MenuPermissions permissions = new MenuPermissions();
        final Object[] selectedData = getSelectedData();
        if (selectedData == null || selectedData.length == 0) {
            return permissions;
        }

        int selectedDatabases = 0;
        // Any non-database item makes the whole paste menu state empty, so mixed selections offer
        // none of these actions.
        for (Object item : selectedData) {
            if (item instanceof DatabaseNode) {
                selectedDatabases++;
            } else {
                return permissions;
            }
        }

        final boolean single = selectedDatabases == 1;
        // Connection infos of everything in the clipboard collections, as a set, so several
        // collections from one connection count once.
        final Set<ConnectionInfo> selectedConnections = clipboard.collections
                .stream()
                .map(node -> node.getConnection().getInfo())
                .collect(Collectors.toSet());

        // Every selected item has been proven to be a DatabaseNode above, so this cast is sound.
        // Restricted and read-only flags come from the first selected database only.
        final ConnectionInfo selection = ((DatabaseNode) selectedData[0]).getConnection().getInfo();
        final boolean allNodesWriteable = !selection.isRestricted();
        final boolean allDbWriteable = !selection.isReadOnly();
        // copied collections may only be pasted into a database of another connection
        final boolean singleConnection = selectedDatabases == 1 && !selectedConnections.contains(selection);
        // Whole-database paste needs exactly one database, a non-empty clipboard marked dirty, and
        // noneInSelection to hold for the selection.
        final boolean hasEntireDbInClipboard = single && noneInSelection(selectedData) && !clipboard.allItems.isEmpty() && clipboard.dirty;
        // A collection paste needs collections in the clipboard and exactly one selected database
        // whose connection none of them came from.
        final boolean hasSingleCollectionInClipboard = clipboard.hasCollections() && singleConnection;

        permissions.pasteDatabases = hasEntireDbInClipboard;
        permissions.serverInfo = single;
        permissions.currentOperations = single;
        permissions.add = allDbWriteable && single;
        permissions.intelliShell = single;
        permissions.valueSearch = single;
        permissions.refreshSelected = single;
        permissions.importData = allDbWriteable && single;
        permissions.export = allNodesWriteable && single;
        permissions.copyName = allNodesWriteable;
        permissions.plural = !single; // Use to determine plural/singular text
        permissions.exportUri = allDbWriteable && single;
        // The clipboard-collection path does not require allNodesWriteable. Only the
        // whole-database path is gated by the restricted flag.
        permissions.paste = (allNodesWriteable && hasEntireDbInClipboard) || hasSingleCollectionInClipboard;

        return permissions;
    }

    private void addPasteMenuItems(final Menu menu) {
        final MenuPermissions permissions = buildPasteMenuState();
        if (permissions.serverInfo) {
            addServerInfoMenu(menu);
        }
        if (permissions.currentOperations) {
            addCurrentOperationsItem(menu, true);
            MenuUtils.addTrailingSeparator(menu);
        } // Current Operations
        if (permissions.intelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (permissions.valueSearch) {
            addValueSearchItem(menu);
            MenuUtils.addTrailingSeparator(menu);
        } // Search
        if (permissions.pasteDatabases) {
            addPasteDatabasesItem(menu);
            MenuUtils.addTrailingSeparator(menu);
        }
        // Adding a database requires one selected database on a connection that is not read-only.
        if (permissions.add) {
            addAddDatabaseItem(menu);
            MenuUtils.addTrailingSeparator(menu);
        } // Add Database
        if (permissions.copyName) {
            addCopyNameItem(menu, permissions);
        }
        if (permissions.exportUri) {
            addExportUriItem(menu);
        }
        // One shared separator follows copy name and export URI, added once if either was created.
        if (permissions.copyName || permissions.exportUri) {
            MenuUtils.addTrailingSeparator(menu);
        }
        if (permissions.paste) {
            final ActionMenuItem e1 = new ActionMenuItem(menu, SWT.NONE);
            e1.initialize();
            // The singular flag is true for fewer than two clipboard collections. For example, 1
            // gives true and 3 gives false.
            e1.setText("&Paste " + DateFormatter.pluralize("collection", clipboard.collections.size() < 2));
            ShortcutUtils.setMenuAccelerator(e1, ActionId.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            e1.addSelectionListener(new PasteListener(this));
        }
        if (permissions.importData) {
            addEnabledItem(menu, "&Import...", true);
        }
        if (permissions.export) {
            addLabeledItem(menu, "&Export...");
        }
        // Likewise a single separator closes the import/export group.
        if (permissions.importData || permissions.export) {
            MenuUtils.addTrailingSeparator(menu);
        }
        addSqlMigrationMenu(menu, permissions, false, true);
        if (permissions.refreshSelected) {
            addRefreshSelectedItem(menu);
        }
    }

    public MenuPermissions buildIndexMenuState() {
        final MenuPermissions permissions = new MenuPermissions();
        final Object[] selectedData = getSelectedData();
        if (selectedData == null || selectedData.length == 0) {
            return permissions;
        }

        final List<BucketNode> nodes = new ArrayList<>();

        boolean allBuckets = true;
        for (Object item : selectedData) {
            if (item instanceof BucketNode) {
                nodes.add((BucketNode) item);
            } else {
                allBuckets = false;
            }
        }

        if (nodes.isEmpty()) {
            return permissions;
        }

        final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
        final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);

        permissions.add = noneEnabled && nodes.size() == 1 && allBuckets;    // Add Collection
        permissions.intelliShell = nodes.size() == 1 && allBuckets;   // IntelliShell
        permissions.sql = nodes.size() == 1 && allBuckets;   // SQL
        // Copying all children is offered only for one loaded node that has at least one child.
        permissions.copy = allEnabled && nodes.size() == 1 &&
                allBuckets &&
                nodes.get(0).isLoaded() &&
                nodes.get(0).getChildCount() > 0;                     // "Copy All Collections"
        // Pasting into the collection folder needs one node with no enabled nodes and collections
        // in the clipboard.
        permissions.paste = noneEnabled && nodes.size() == 1 && allBuckets && clipboard.hasCollections();                          // Paste Items
        permissions.refresh = nodes.size() == 1 && allBuckets;   // Refresh
        permissions.export = allEnabled && isSingleConnectionSelection(); // Export
        permissions.importData = noneEnabled && nodes.size() == 1 && allBuckets;    // Import

        permissions.serverInfo = nodes.size() == 1 && allBuckets;   // Information

        return permissions;
    }

    private void addIndexMenuItems(final Menu menu) {
        final MenuPermissions permissions = buildIndexMenuState();
        if (permissions.add) {
            addEnablableItem(menu, "&Add Collection...", true);
        } // Add Collection
        if (permissions.copy) {
            addCopyAllCollectionsItem(menu);
        } // Copy Collections
        if (permissions.paste) {
            addPasteCollectionsItem(menu);
        } // Paste Collections
        if (permissions.export) {
            addLabeledItem(menu, "&Export Collections...");
        } // Export
        if (permissions.importData) {
            addEnabledItem(menu, "&Import Collections...", true);
        } // Import
        addSqlMigrationMenu(menu, permissions, true, false);
        if (permissions.intelliShell) {
            // In these folder menus the separator goes before each trailing item, so groups are
            // divided even when earlier items were skipped.
            MenuUtils.addTrailingSeparator(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (permissions.serverInfo) {
            MenuUtils.addTrailingSeparator(menu);
            addServerInfoMenu(menu);
        }
        if (permissions.refresh) {
            MenuUtils.addTrailingSeparator(menu);
            addRefreshItem(menu);
        }
    }

    public MenuPermissions buildViewItemMenuState() {
        final MenuPermissions permissions = new MenuPermissions();
        final Object[] selectedData = getSelectedData();
        if (selectedData == null || selectedData.length == 0) {
            return permissions;
        }

        final List<AuthNode> nodes = new ArrayList<>();

        boolean allNodes = true;
        for (Object item : selectedData) {
            if (item instanceof AuthNode) {
                nodes.add((AuthNode) item);
            } else {
                allNodes = false;
            }
        }

        if (nodes.isEmpty()) {
            return permissions;
        }

        final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
        final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);

        permissions.addView = noneEnabled && nodes.size() == 1 && allNodes;    // Add View
        permissions.intelliShell = nodes.size() == 1 && allNodes;   // IntelliShell
        permissions.sql = nodes.size() == 1 && allNodes;   // SQL
        // Same rule as for buckets: one loaded node with at least one child.
        permissions.copy = allEnabled && nodes.size() == 1 && allNodes && nodes.get(0).isLoaded() && nodes.get(0).getChildCount() > 0;   // "Copy All Views"
        permissions.paste = noneEnabled && nodes.size() == 1 && allNodes && clipboard.hasViews();    // Paste Items
        permissions.refresh = nodes.size() == 1 && allNodes;   // Refresh
        permissions.export = allEnabled && isSingleConnectionSelection(); // Export
        permissions.importData = noneEnabled && nodes.size() == 1 && allNodes;    // import

        permissions.serverInfo = nodes.size() == 1 && allNodes;   // Information

        return permissions;
    }

    private void addViewItemMenuItems(final Menu menu) {
        final MenuPermissions permissions = buildViewItemMenuState();
        if (permissions.addView) {
            addAddViewItem(menu, "&Add View...", true);
        }
        if (permissions.copy) {
            addCopyViewsMenuItem(menu);
        }
        if (permissions.paste) {
            addPasteCollectionsItem(menu);
        }
        if (permissions.export) {
            addLabeledItem(menu, "&Export Views...");
        } // Export
        if (permissions.intelliShell) {
            MenuUtils.addTrailingSeparator(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (permissions.serverInfo) {
            MenuUtils.addTrailingSeparator(menu);
            addServerInfoMenu(menu);
        }
        if (permissions.refresh) {
            MenuUtils.addTrailingSeparator(menu);
            addRefreshItem(menu);
        }
    }

    public MenuPermissions buildBucketItemMenuState() {
        final MenuPermissions permissions = new MenuPermissions();
        final Object[] selectedData = getSelectedData();
        if (selectedData == null || selectedData.length == 0) {
            return permissions;
        }

        final List<GridFsNode> nodes = new ArrayList<>();

        boolean allNodes = true;
        for (Object item : selectedData) {
            if (item instanceof GridFsNode) {
                nodes.add((GridFsNode) item);
            } else {
                allNodes = false;
            }
        }

        if (nodes.isEmpty()) {
            return permissions;
        }

        final boolean allEnabled = !TreeNodeChecks.anyDisabled(nodes);
        final boolean noneEnabled = !TreeNodeChecks.anyEnabled(nodes);

        permissions.add = noneEnabled && nodes.size() == 1 && allNodes;
        permissions.intelliShell = nodes.size() == 1 && allNodes;   // IntelliShell
        permissions.sql = nodes.size() == 1 && allNodes;   // SQL
        // Same rule: one loaded node with at least one child.
        permissions.copy = allEnabled && nodes.size() == 1 && allNodes && nodes.get(0).isLoaded() && nodes.get(0).getChildCount() > 0;
        permissions.paste = noneEnabled && nodes.size() == 1 && allNodes && clipboard.hasBuckets();    // Paste Items
        permissions.refresh = nodes.size() == 1 && allNodes;   // Refresh
        permissions.export = allEnabled && isSingleConnectionSelection(); // Export
        permissions.importData = noneEnabled && nodes.size() == 1 && allNodes;    // import

        permissions.serverInfo = nodes.size() == 1 && allNodes;   // Information

        return permissions;
    }

    private void addBucketItemMenuItems(final Menu menu) {
        final MenuPermissions permissions = buildBucketItemMenuState();
        if (permissions.add) {
            addAddBucketItem(menu);
        }
        if (permissions.copy) {
            addCopyBucketsItem(menu);
        }
        if (permissions.paste) {
            addPasteCollectionsItem(menu);
        }
        if (permissions.export) {
            addLabeledItem(menu, "&Export Buckets...");
        } // Export
        if (permissions.intelliShell) {
            MenuUtils.addTrailingSeparator(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (permissions.serverInfo) {
            MenuUtils.addTrailingSeparator(menu);
            addServerInfoMenu(menu);
        }
        if (permissions.refresh) {
            MenuUtils.addTrailingSeparator(menu);
            addRefreshItem(menu);
        }
    }

    public MenuPermissions buildCollectionItemMenuState() {
        final MenuPermissions permissions = new MenuPermissions();
        final Object[] selectedData = getSelectedData();
        if (selectedData == null || selectedData.length == 0) {
            return permissions;
        }

        final List<SessionNode> nodes = new ArrayList<>();

        boolean allNodes = true;
        for (Object item : selectedData) {
            if (item instanceof SessionNode) {
                nodes.add((SessionNode) item);
            } else {
                allNodes = false;
            }
        }

        if (nodes.isEmpty()) {
            return permissions;
        }

        // This menu applies no enabled or disabled checks; only the selection shape and the
        // clipboard content matter.
        permissions.paste = nodes.size() == 1 && allNodes && clipboard.hasSystemCollections();   // Paste Items
        permissions.refresh = nodes.size() == 1 && allNodes;   // Refresh
        permissions.intelliShell = nodes.size() == 1 && allNodes;   // IntelliShell
        permissions.sql = nodes.size() == 1 && allNodes;   // SQL
        // Export here depends only on the selection spanning one connection, not on the node kind.
        permissions.export = isSingleConnectionSelection();   // Export
        permissions.serverInfo = nodes.size() == 1 && allNodes;   // Information
        // Import is offered under the same single-node condition as server info.
        permissions.importData = permissions.serverInfo = nodes.size() == 1 && allNodes;

        return permissions;
    }

    private void addCollectionItemMenuItems(final Menu menu) {
        final MenuPermissions permissions = buildCollectionItemMenuState();
        if (permissions.paste) {
            addPasteCollectionsItem(menu);
        } // Paste Collections
        if (permissions.export) {
            addLabeledItem(menu, "&Export Collections...");
        } // Export
        if (permissions.importData) {
            addEnabledItem(menu, "&Import Collections...", true);
        } // Import
        if (permissions.intelliShell) {
            MenuUtils.addTrailingSeparator(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (permissions.serverInfo) {
            MenuUtils.addTrailingSeparator(menu);
            addServerInfoMenu(menu);
        }
        if (permissions.refresh) {
            MenuUtils.addTrailingSeparator(menu);
            addRefreshItem(menu);
        }
    }

}
