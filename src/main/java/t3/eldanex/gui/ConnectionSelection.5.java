package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import app.utils.DateFormatter;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;

// Builds the context menus of the connection tree: works out which menu entries apply to the
// current selection and adds them to the menu.
public final class ConnectionSelection extends t3.utils.tree.TreeView implements t3.utils.selection.SelectionSource {

    /**
     * Summary of the copied tree items. The collection paste check, the paste labels and the paste
     * enabled state all read it.
     */
    private SelectionSummary clipboard = new SelectionSummary();
    /**
     * Read once when the view is created. Later changes to this config value are not seen by these
     * menus. It is compared with "B" to decide whether unlicensed entries are shown disabled.
     */
    private final String edition = t3.utils.config.ConfigStore.getInstance().get(t3.utils.config.keys.ConfigKey.GlobalToolbar);

    public IndexMenuState computeItemState() {
        IndexMenuState state = new IndexMenuState();
        List<t3.utils.tree.ServerNode> list = new ArrayList<>();
        final Object[] items = getSelectedData();
        // An empty selection returns a fresh state with every flag false, so the matching menu
        // gets no conditional entries.
        if (items == null || items.length == 0) {
            return state;
        }

        boolean allSame = allSameConnection(items);
        boolean allServers = true;

        for (Object item : items) {
            if (item instanceof t3.utils.tree.ServerNode) {
                list.add((t3.utils.tree.ServerNode) item);
            } else {
                allServers = false;
            }
        }
        // Selections without any server also end here with every flag false.
        if (list.isEmpty()) {
            return state;
        }
        // Both checks look only at the ServerNode items collected above; other selected node kinds
        // play no part in them.
        boolean allConnected = !ItemFilters.anyDisconnected(list);
        boolean noneEnabled = !ItemFilters.anyEnabled(list);

        // Open, IntelliShell and Export URI need the whole selection to be exactly one server.
        state.canOpenConnection = state.canOpenIntelliShell = allSame && allServers && list.size() == 1;
        state.canExportUri = state.canOpenConnection;
        // Edit adds two conditions to the single-server rule: no server is enabled and that server
        // is not protected.
        state.canEdit = noneEnabled && allSame && allServers && list.size() == 1 && !list.get(0).isProtected();
        // Unlike Edit, Hide does not check allSame or allServers. One server selected next to
        // other node kinds still qualifies, as long as that server is not hidden and no selected
        // server is enabled.
        state.canHide = noneEnabled && list.size() == 1 && !list.get(0).isHidden();
        // Remove allows several servers, but only when all are on one connection and none is
        // enabled.
        state.canRemove = noneEnabled && allSame && allServers;
        state.canCopyName = allConnected && allServers;
        state.canCopy = allConnected && allServers;
        state.multipleSelected = list.size() > 1;
        // Runs after the flags above and overrides them. One protected server anywhere in the
        // selection turns off Remove and Copy for the whole selection, while Copy Name keeps the
        // value computed above.
        for (t3.utils.tree.ServerNode n : list) {
            if (n.isProtected()) {
                state.canRemove = false;
                state.canCopy = false;
                break;
            }
        }
        return state;
    }

    private void populateItemMenu(Menu menu) {

        IndexMenuState state = computeItemState();

        if (state.canCopyName) {
            addCopyNameItem(menu, state);
        }
        if (state.canCopy) {
            addCopyIndexesItem(menu, state);
            MenuUtils.addTrailingSeparator(menu);
        }
        if (state.canRemove) {
            addDropIndexItem(menu, state);
        }
        if (state.canEdit) {
            addEditIndexItem(menu);
            addToggleIndexHiddenItem(menu, state);
        }
        // This closing separator is added whether or not any entry above was added.
        MenuUtils.addTrailingSeparator(menu);
    }

    public IndexMenuState computeCollectionState() {
        IndexMenuState state = new IndexMenuState();
        final Object[] items = getSelectedData();
        if (items == null || items.length == 0) {
            return state;
        }
        boolean allSame = allSameConnection(items);
        boolean allCollections = true;
        boolean noneDisabled = true;
        for (Object item : items) {
            if (item instanceof t3.utils.tree.IndexFolderNode) {
                t3.utils.tree.IndexFolderNode sel = (t3.utils.tree.IndexFolderNode) item;
                // Stays true only while no selected IndexFolderNode is enabled according to
                // ItemFilters.isEnabled. A single enabled folder turns off both Paste and Add
                // Index.
                noneDisabled = noneDisabled && !ItemFilters.isEnabled(sel);
            } else {
                allCollections = false;
            }
        }
        // Refresh ignores enablement. Any set of IndexFolderNodes on one connection qualifies.
        state.canRefreshTree = allSame && allCollections;
        // Pasting is only offered when the clipboard holds indexes and nothing else
        boolean onlyIndexesCopied = !clipboard.hasAllItems() && !clipboard.hasBuckets() && !clipboard.hasSystemCollections() && !clipboard.hasViews() && !clipboard.hasCollections()
                && clipboard.hasIndexes();
        // The empty selection has already returned, so items.length <= 1 here means exactly one
        // selected item, and it must be an IndexFolderNode.
        state.canPaste = noneDisabled && items.length <= 1 && allCollections && onlyIndexesCopied;
        state.canAddIndex = noneDisabled && allSame && allCollections && items.length == 1;
        return state;
    }

    private void populateCollectionMenu(Menu menu) {
        IndexMenuState state = computeCollectionState();

        if (state.canAddIndex) {
            addCustomItem(menu, "Add Inde&x...");
        }
        if (state.canPaste) {
            // The separator is added before addPasteCollectionsItem runs its feature check, so it
            // appears even when that call adds nothing.
            MenuUtils.addTrailingSeparator(menu);
            addPasteCollectionsItem(menu);
        }
        if (state.canRefreshTree) {
            MenuUtils.addTrailingSeparator(menu);
            addRefreshTreeItem(menu);
        }
    }

    public IndexMenuState computeOpenState() {
        IndexMenuState state = new IndexMenuState();
        final Object[] items = getSelectedData();
        if (items == null || items.length == 0) {
            return state;
        }
        // A multi-selection never offers the open entries, whatever node kinds it holds.
        if (items.length > 1) {
            return state;
        }
        // Only a single ReplicaSetNode gets the open and copy-name entries.
        if (items[0] instanceof t3.utils.tree.ReplicaSetNode) {
            state.canOpenIntelliShell = true;
            state.canOpenConnection = true;
            state.canCopyName = true;
        }
        return state;
    }

    private void populateOpenMenu(Menu menu) {

        IndexMenuState state = computeOpenState();

        if (state.canOpenIntelliShell) {
            MenuItem item = addIntelliShellItem(menu, "Open Direct Inte&lliShell");
            // addIntelliShellItem may return null, so the default item is set only when an entry
            // was created.
            if (item != null) {
                menu.setDefaultItem(item);
            }
        }
        if (state.canOpenConnection) {
            addOpenDirectConnectionItem(menu);
            MenuUtils.addTrailingSeparator(menu);
        }
        if (state.canCopyName) {
            addCopyNameItem(menu, state);
            MenuUtils.addTrailingSeparator(menu);
        }
    }

    public IndexMenuState computeFunctionState() {
        IndexMenuState state = new IndexMenuState();
        final Object[] items = getSelectedData();
        if (items == null || items.length == 0) {
            return state;
        }
        List<t3.utils.tree.folder.ViewDefNode> list = new ArrayList<>();
        boolean allSame = true;
        for (Object item : items) {
            if (item instanceof t3.utils.tree.folder.ViewDefNode) {
                list.add((t3.utils.tree.folder.ViewDefNode) item);
            } else {
                allSame = false;
            }
        }
        if (list.isEmpty()) {
            return state;
        }
        // allSame turns false as soon as any selected item is not a ViewDefNode. Each entry
        // therefore needs a selection of exactly one ViewDefNode. One ViewDefNode plus one other
        // node gives a list size of 1 but still an empty state.
        state.canAdd = list.size() == 1 && allSame;
        state.canEditFunctions = list.size() == 1 && allSame;
        state.canRefresh = list.size() == 1 && allSame;
        state.canShowServerInfo = list.size() == 1 && allSame;

        return state;
    }

    private void populateFunctionMenu(Menu menu) {

        IndexMenuState state = computeFunctionState();

        if (state.canEditFunctions) {
            addTextItem(menu, "Edit Stored &Functions");
        }
        if (state.canAdd) {
            addStoredFunctionItem(menu);
        }
        if (state.canShowServerInfo) {
            MenuUtils.addTrailingSeparator(menu);
            addServerInfoMenu(menu);
        }
        if (state.canRefresh) {
            MenuUtils.addTrailingSeparator(menu);
            addRefreshItem(menu);
        }
    }

    public IndexMenuState computeUserState() {
        IndexMenuState state = new IndexMenuState();
        final Object[] items = getSelectedData();
        if (items == null || items.length == 0) {
            return state;
        }
        List<t3.utils.tree.FunctionNode> list = new ArrayList<>();
        boolean allSame = true;
        for (Object item : items) {
            if (item instanceof t3.utils.tree.FunctionNode) {
                list.add((t3.utils.tree.FunctionNode) item);
            } else {
                allSame = false;
            }
        }
        if (list.isEmpty()) {
            return state;
        }
        // Remove needs all selected functions on one connection and under one parent. Edit accepts
        // any number of functions.
        boolean sameParent = allSameConnection(items) && allSameParent(items);

        state.multipleSelected = list.size() > 1;
        state.canEdit = allSame;
        state.canRename = list.size() == 1 && allSame;
        state.canRemove = sameParent && allSame;
        state.canShowServerInfo = list.size() == 1 && allSame;

        return state;
    }

    private void populateUserMenu(Menu menu) {

        IndexMenuState state = computeUserState();

        if (state.canEdit) {
            t3.utils.gui.ActionMenuItem item = addEditFunctionItem(menu, state);
            // Enter triggers the edit entry, which is also the menu's default item.
            item.setAccelerator(SWT.CR);
            menu.setDefaultItem(item);
        }
        if (state.canRename) {
            addRenameFunctionItem(menu);
        }
        if (state.canRemove) {
            addRemoveFunctionItem(menu, state);
        }
        if (state.canShowServerInfo) {
            MenuUtils.addTrailingSeparator(menu);
            addServerInfoMenu(menu);
        }
    }

    public IndexMenuState computeUsersTabState() {
        IndexMenuState state = new IndexMenuState();
        final Object[] items = getSelectedData();
        if (items == null || items.length == 0) {
            return state;
        }
        List<t3.utils.tree.folder.ShardNode> list = new ArrayList<>();
        boolean allSame = true;
        for (Object item : items) {
            if (item instanceof t3.utils.tree.folder.ShardNode) {
                list.add((t3.utils.tree.folder.ShardNode) item);
            } else {
                allSame = false;
            }
        }
        if (list.isEmpty()) {
            return state;
        }
        // Same single-node rule as the function folder, applied to ShardNode.
        state.canAdd = list.size() == 1 && allSame;
        state.canManageUsers = list.size() == 1 && allSame;
        state.canRefresh = list.size() == 1 && allSame;
        state.canShowServerInfo = list.size() == 1 && allSame;

        return state;
    }

    private void populateUsersTabMenu(Menu menu) {

        IndexMenuState state = computeUsersTabState();

        if (state.canManageUsers) {
            addManageUsersItem(menu);
        }
        if (state.canAdd) {
            addAddUserItem(menu);
        }
        if (state.canShowServerInfo) {
            MenuUtils.addTrailingSeparator(menu);
            addServerInfoMenu(menu);
        }
        if (state.canRefresh) {
            MenuUtils.addTrailingSeparator(menu);
            addRefreshItem(menu);
        }
    }

    public IndexMenuState computeGridFsState() {
        IndexMenuState state = new IndexMenuState();
        final Object[] items = getSelectedData();
        if (items == null || items.length == 0) {
            return state;
        }
        List<t3.utils.tree.UserNode> list = new ArrayList<>();
        boolean allSame = true;
        for (Object item : items) {
            if (item instanceof t3.utils.tree.UserNode) {
                list.add((t3.utils.tree.UserNode) item);
            } else {
                allSame = false;
            }
        }
        if (list.isEmpty()) {
            return state;
        }
        // Manage and Remove need all users on one connection and one parent. Edit needs a single
        // user.
        boolean sameParent = allSameConnection(items) && allSameParent(items);

        state.multipleSelected = list.size() > 1;
        state.canManageUsers = sameParent && allSame;
        state.canEdit = !state.multipleSelected && allSame;
        state.canRemove = sameParent && allSame;
        state.canShowServerInfo = list.size() == 1 && allSame;

        return state;
    }

    private void populateGridFsMenu(Menu menu) {

        IndexMenuState state = computeGridFsState();

        if (state.canManageUsers) {
            t3.utils.gui.ActionMenuItem item = addShowUserItem(menu, state);
            // addShowUserItem may return null; the accelerator and default item are set only on a
            // created entry.
            if (item != null) {
                item.setAccelerator(SWT.CR);
                menu.setDefaultItem(item);
            }
        }
        if (state.canEdit) {
            addEditUserItem(menu);
        }
        if (state.canRemove) {
            addDropUserItem(menu, state);
        }
        if (state.canShowServerInfo) {
            MenuUtils.addTrailingSeparator(menu);
            addServerInfoMenu(menu);
        }
    }

    public IndexMenuState computeRolesState() {
        IndexMenuState state = new IndexMenuState();
        final Object[] items = getSelectedData();
        if (items == null || items.length == 0) {
            return state;
        }
        List<t3.utils.tree.folder.MonitorNode> list = new ArrayList<>();
        boolean allSame = true;
        for (Object item : items) {
            if (item instanceof t3.utils.tree.folder.MonitorNode) {
                list.add((t3.utils.tree.folder.MonitorNode) item);
            } else {
                allSame = false;
            }
        }
        if (list.isEmpty()) {
            return state;
        }
        // Same single-node rule, applied to MonitorNode.
        state.canAdd = list.size() == 1 && allSame;
        state.canManageRoles = list.size() == 1 && allSame;
        state.canRefresh = list.size() == 1 && allSame;
        state.canShowServerInfo = list.size() == 1 && allSame;

        return state;
    }

    private void populateRolesMenu(Menu menu) {

        IndexMenuState state = computeRolesState();

        if (state.canManageRoles) {
            addRolesItem(menu, "&Manage Roles", true);
        }
        if (state.canAdd) {
            addAddRoleItem(menu);
        }
        if (state.canShowServerInfo) {
            MenuUtils.addTrailingSeparator(menu);
            addServerInfoMenu(menu);
        }
        if (state.canRefresh) {
            MenuUtils.addTrailingSeparator(menu);
            addRefreshItem(menu);
        }
    }

    public IndexMenuState computeDatabaseState() {
        IndexMenuState state = new IndexMenuState();
        final Object[] items = getSelectedData();
        if (items == null || items.length == 0) {
            return state;
        }
        List<t3.utils.tree.RoleNode> list = new ArrayList<>();
        boolean allSame = true;
        boolean noneUserDefined = false;
        for (Object item : items) {
            if (item instanceof t3.utils.tree.RoleNode) {
                list.add((t3.utils.tree.RoleNode) item);
                // Any BUILTIN role in the selection sets this flag. The flag alone blocks Remove
                // below, whether one role or many are selected.
                if (((t3.utils.tree.RoleNode) item).getRole().getKind() == t3.utils.auth.model.RoleKind.BUILTIN) {
                    noneUserDefined = true;
                }
            } else {
                allSame = false;
            }
        }
        if (list.isEmpty()) {
            return state;
        }
        // Roles follow the user rules, except that Remove is also blocked by any BUILTIN role.
        boolean sameParent = allSameConnection(items) && allSameParent(items);

        state.multipleSelected = list.size() > 1;
        state.canManageRoles = sameParent && allSame;
        state.canEdit = !state.multipleSelected && allSame;
        state.canRemove = sameParent && allSame && !noneUserDefined;
        state.canShowServerInfo = list.size() == 1 && allSame;

        return state;
    }

    private void populateDatabaseMenu(Menu menu) {

        IndexMenuState state = computeDatabaseState();

        if (state.canManageRoles) {
            t3.utils.gui.ActionMenuItem item = addShowRoleItem(menu, state);
            // addShowRoleItem may return null, hence the check before setting Enter and the
            // default item.
            if (item != null) {
                item.setAccelerator(SWT.CR);
                menu.setDefaultItem(item);
            }
        }
        if (state.canEdit) {
            addEditRoleItem(menu);
        }
        if (state.canRemove) {
            addRemoveRoleItem(menu, state);
        }
        if (state.canShowServerInfo) {
            MenuUtils.addTrailingSeparator(menu);
            addServerInfoMenu(menu);
        }
    }

    private void addRefreshItem(Menu menu) {
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
        item.setText("Refres&h Selected Item");
        item.setSeparatorBefore();
        ShortcutUtils.setMenuAccelerator(item, ActionId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        // Calls refreshSelection directly, unlike the other two refresh entries. Those use
        // listener classes.
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshSelection()));
    }

    private void addCompareItem(Menu menu) {
        // When the feature is unavailable, no entry is added at all. The edition check further
        // down only disables an entry that already exists.
        if (!FeatureFlags2.isAvailable(Feature.COMPARE_AND_SYNC)) {
            return;
        }

        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
        item.setText("Co&mpare To...");
        item.setImage(IconFactory.getImage(IconName.DCS));
        item.addSelectionListener(new CompareSyncListener(this));
        // In edition "B" the entry is shown disabled with a hint when the feature is not licensed
        if (edition.equals("B") && !FeatureFlags2.hasFeature(Feature.COMPARE_AND_SYNC)) {
            item.setEnabled(false);
            item.setToolTipText("This tool is available from Studio 3T " + Feature.COMPARE_AND_SYNC.minimumEnablingEdition().displayString());
        }
    }

    private void addCurrentOperationsItem(Menu menu, boolean enabled) {
        if (!FeatureFlags2.isAvailable(Feature.CURRENT_OPERATIONS)) {
            return;
        }

        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
        item.setText("Current &Operations");
        item.setSeparatorBefore();
        item.setEnabled(enabled);
        item.addSelectionListener(new SaveSelectionListener(this));
    }

    private void addCollectionStatisticsItem(Menu menu, boolean enabled) {
        if (!FeatureFlags2.isAvailable(Feature.COLLECTION_STATISTICS)) {
            return;
        }

        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
        item.setText("Collection S&tatistics");
        item.setSeparatorBefore();
        item.setEnabled(enabled);
        item.addSelectionListener(new OwnerMenuSelectListener(this));
    }

    private void addQueryProfilerItem(Menu menu, Runnable task) {
        if (!FeatureFlags2.isAvailable(Feature.QUERY_PROFILER)) {
            return;
        }

        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
        item.setText("Query Profiler");
        item.setImage(IconFactory.getImage(IconName.QueryProfiler));
        item.addSelectionListener(new QueryProfilerListener(this, task));
    }

    private void addDbStatisticsItem(Menu menu, boolean enabled) {
        if (!FeatureFlags2.isAvailable(Feature.DATABASE_STATISTICS)) {
            return;
        }

        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
        item.setText("D&B Statistics");
        item.setSeparatorBefore();
        item.setEnabled(enabled);
        item.addSelectionListener(new DbStatisticsListener(this));
    }

    /**
     * Has no feature check. The entry is always added, and its enabled state comes from the
     * argument alone.
     */
    private void addStoredFunctionsItem(Menu menu, boolean enabled) {
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
        item.setSeparatorBefore();
        item.setText("Add / Edit Stored Functions");
        item.addSelectionListener(new WindowCommandListener(this));
        item.setEnabled(enabled);
    }

    private void addRolesItem(Menu menu, String label, boolean enabled) {
        if (!FeatureFlags2.isAvailable(Feature.ROLES_TAB)) {
            return;
        }
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
        item.setSeparatorBefore();
        item.setText(label);
        item.setEnabled(enabled);
        item.addSelectionListener(new WindowActionListener(this));
    }

    private void addManageUsersItem(Menu menu) {
        if (!FeatureFlags2.isAvailable(Feature.USERS_TAB)) {
            return;
        }
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
        item.setSeparatorBefore();
        item.setText("Manage &Users");
        item.addSelectionListener(new AppWindowQbListener(this));
    }

    private void addGridFsBucketItem(Menu menu, boolean enabled) {
        if (!FeatureFlags2.isAvailable(Feature.GRIDFS_BUCKET_MANAGEMENT)) {
            return;
        }
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
        item.setSeparatorBefore();
        item.setText("Add GridFS &Bucket...");
        item.setEnabled(enabled);
        item.addSelectionListener(new AddBucketListener(this));
    }

    private void addAggregationEditorItem(Menu menu, String label, boolean enabled) {
        if (!FeatureFlags2.isAvailable(Feature.AGGREGATION_EDITOR)) {
            return;
        }
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
        item.setImage(IconFactory.getImage(IconName.ViewAdd));
        item.setText(label);
        item.setEnabled(enabled);
        item.addSelectionListener(new AggregationEditorListener(this));
    }

    private void addDropDatabaseItem(Menu menu, IndexMenuState state) {
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
        item.setSeparatorBefore();
        // The flag passed to pluralize is true when a single database is selected and false for
        // several.
        item.setText("&Drop " + DateFormatter.pluralize("Database", !state.multipleSelected));
        // The entry stays visible but is disabled whenever dropBlocked is set in the state.
        item.setEnabled(!state.dropBlocked);
        ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_DATABASE_DROP);
        item.addSelectionListener(new DropDatabaseListener(this));
    }

    private void addEnabledItem(Menu menu, String label, boolean enabled) {
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
        item.setSeparatorBefore();
        item.setText(label);
        item.setEnabled(enabled);
        item.addSelectionListener(new GenericActionListener(this));
    }

    private void addLabeledItem(Menu menu, String label) {
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
        item.setSeparatorBefore();
        item.setText(label);
        item.addSelectionListener(new LabeledActionListener(this));
    }

    private void addPasteCollectionsItem(Menu menu) {
        if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
        item.setSeparatorBefore();
        // The label comes from the clipboard summary's own text.
        item.setText("&Paste " + clipboard.toString());
        ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
        // When nothing is copied, the entry is disabled rather than left out.
        item.setEnabled(!clipboard.isEmpty());
        item.addSelectionListener(new CommandSelectionListener(this));
    }

    private void addPasteDatabasesItem(Menu menu) {
        if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
        item.setSeparatorBefore();
        // The flag passed to pluralize is true only when the clipboard's allItems holds exactly
        // one entry.
        item.setText("&Paste " + DateFormatter.pluralize("Database", clipboard.allItems.size() == 1));
        ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_DATABASE_PASTE_DATABASES);
        item.addSelectionListener(new ToolBarActionSelection(this));
    }

    private void addCopyNameItem(Menu menu, IndexMenuState state) {
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
        item.setSeparatorBefore();
        item.setText("Cop&y " + DateFormatter.pluralize("Name", !state.multipleSelected));
        ShortcutUtils.setMenuAccelerator(item, ActionId.CONNECTION_TREE_COPY_NAME);
        item.addSelectionListener(new WbSelectionListener(this));
    }

    private void addExportUriItem(Menu menu) {
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
        item.setSeparatorBefore();
        item.setText("Export URI...");
        item.addSelectionListener(new ExportUriListener(this));
    }

    private void addRunnableItem(Menu menu, String label, Runnable runnable) {
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
        item.setSeparatorBefore();
        item.setText(label);
        item.addSelectionListener(new RunnableSelectionListener3(this, runnable));
    }

    /**
     * Returns null when the SQL feature is unavailable, so callers must check the result before
     * using it.
     */
    private t3.utils.gui.ActionMenuItem addOpenSqlItem(Menu menu) {
        if (!FeatureFlags2.isAvailable(Feature.SQL_QUERY)) {
            return null;
        }
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
        item.setText("Open SQL");
        item.setImage(IconFactory.getImage(IconName.SQLQuery));
        ShortcutUtils.setMenuAccelerator(item, ActionId.MAIN_MENU_FILE_OPEN_SQL);
        item.addSelectionListener(new OpenSqlListener(this));
        // In edition "B" the entry is shown disabled with a hint when the feature is not licensed
        if (edition.equals("B") && !FeatureFlags2.hasFeature(Feature.SQL_QUERY)) {
            item.setEnabled(false);
            item.setToolTipText("This tool is available from Studio 3T " + Feature.SQL_QUERY.minimumEnablingEdition().displayString());
        }
        return item;
    }

    /**
     * Same label and accelerator as addRefreshItem and addRefreshTreeItem; only the attached
     * listener differs.
     */
    private void addRefreshNodeItem(Menu menu) {
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
        item.setText("Refres&h Selected Item");
        item.setSeparatorBefore();
        ShortcutUtils.setMenuAccelerator(item, ActionId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        item.addSelectionListener(new ToolBarActionSelectionAlt(this));
    }

    /**
     * Same label and accelerator as the other refresh entries, but selection goes to
     * ShowAboutListener.
     */
    private void addRefreshTreeItem(Menu menu) {
        t3.utils.gui.ActionMenuItem item = new t3.utils.gui.ActionMenuItem(menu, SWT.NONE);
        item.setText("Refres&h Selected Item");
        item.setSeparatorBefore();
        ShortcutUtils.setMenuAccelerator(item, ActionId.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        item.addSelectionListener(new ShowAboutListener(this));
    }
}
