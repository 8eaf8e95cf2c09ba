package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;
import app.eldanex.gui.handlers.TreeActionType;
import t3.eldanex.gui.search.SearchTabOpener;
import app.utils.ArrayChecks;
import app.utils.DateFormatter;
import t3.utils.telemetry.AiHelperTelemetry;
import app.utils.connman.Connection2;
import t3.utils.connman.handles.ConnectionHandle;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.store.ActiveView;
import t3.utils.store.AppPreferences;
import t3.utils.state.StatefulComponent;
import t3.utils.tabs.model.TabTarget;
import t3.utils.tree.BaseTreeMenu;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.NamedEntity;
import t3.utils.tree.ReplicaSetNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.SearchNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.TreeFolderNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.ViewRef;
import t3.utils.tree.items.AuthNode;
import t3.utils.tree.items.BucketNode;
import t3.utils.tree.items.GridFsNode;
import t3.utils.tree.items.MonitorNode;
import t3.utils.tree.items.PipelineNode;
import t3.utils.tree.items.SessionNode;
import t3.utils.tree.items.ShardNode;
import t3.utils.tree.items.ViewDefNode;

/**
 * Context-menu states and tree actions for the connection tree. Paste checks read the
 * SelectionSummary held in clipboard, so what a paste offers depends on what was last stored
 * there.
 */
public final class ConnectionSelection extends BaseTreeMenu implements StatefulComponent {

  final AppWindow appWindow;
  private SelectionSummary clipboard = new SelectionSummary();

  private void openTreeItem(Object itemIn, 
                            TabTarget source, 
                            String uiAction) {
    // Anything that is not a TreeNode is ignored without a message.
    if (!(itemIn instanceof TreeNode)) {
      return;
    }
    // namespace can still be null when the shell opens, e.g. for a ServerNode without a default
    // database. actionVerb is set only for collections, views, users and roles, and attrCaption
    // stays empty for the rest.
    String namespace = null;
    TreeActionType actionVerb = null;
    String attrCaption = "";

    // find the database associated with the item
    TreeNode item = (TreeNode)itemIn;
    Connection2 hub = item.getConnection();
    ConnectionHandle callReq = null;
    if (item instanceof CollectionRef) {
      namespace = ((CollectionRef)item).getDatabaseName();
      actionVerb = TreeActionType.COLLECTION_FIND;
      attrCaption = item.getName();
    } else if (item instanceof ViewRef) {
      namespace = ((ViewRef)item).getDatabaseName();
      actionVerb = TreeActionType.COLLECTION_FIND;
      attrCaption = item.getName();
    } else if (item instanceof DatabaseRef) {
      namespace = item.getName();
    } else if (item instanceof DatabaseNode) {
      DatabaseNode dbNode = (DatabaseNode)item;
      // check for test database
      if (dbNode.getDatabase("test") != null) {
        namespace = "test";
      } else {
        List<DatabaseRef> dbList = dbNode.getDatabases();
        if (!dbList.isEmpty()) {
          namespace = dbList.get(0).getName();
        }
      }
    } else if (item instanceof ReplicaSetNode) {
      ReplicaSetNode rsNode = (ReplicaSetNode)item;
      callReq = rsNode.getMember();
      Logger.debug("Opening IntelliShell to replica member {0}", callReq);
      // Assumes a replica set node always sits two levels below a DatabaseNode; any other layout
      // throws ClassCastException here.
      DatabaseNode dbNode = (DatabaseNode)rsNode.getParent().getParent();
      // check for test database
      if (dbNode.getDatabase("test") != null) {
        namespace = "test";
      } else {
        List<DatabaseRef> dbList = dbNode.getDatabases();
        if (!dbList.isEmpty()) {
          namespace = dbList.get(0).getName();
        }
      }
    } else if (item instanceof PipelineNode) {
      namespace = ((PipelineNode)item).getDatabaseName();
    } else if (item instanceof ServerNode) {
      ServerNode stNode = (ServerNode)item;
      if (stNode.getDefaultDatabase() != null) {
        namespace = stNode.getDefaultDatabase().getName();
      }
    } else if (item instanceof SearchNode) {
      namespace = ((SearchNode)item).getDatabaseName();
    } else if (item instanceof FunctionNode) {
      namespace = ((FunctionNode)item).getDatabaseName();
    } else if (item instanceof UserNode) {
      namespace = ((UserNode)item).getDatabaseName();
      actionVerb = TreeActionType.GET_USER;
      attrCaption = item.getName();
    } else if (item instanceof RoleNode) {
      namespace = ((RoleNode)item).getDatabaseName();
      actionVerb = TreeActionType.GET_ROLE;
      attrCaption = item.getName();
    }

    // callReq is reassigned above, so the lambda cannot capture it; this effectively final copy
    // can be. With no replica member the supplier is null rather than one that returns null.
    ConnectionHandle member = callReq;
    appWindow.openIntelliShell(source, hub, namespace, 
                            actionVerb, attrCaption, 
                            member != null ? ()->member : null, 
                            item::getColor, 
                            doc->{}, 
                            e->{}, 
                            null, null, uiAction);
  }

  private void openConnectionTree(Object itemIn) {
    openTreeItem(itemIn, appWindow.getTabSettings().getDefaultTarget(), "connectionTree");
  }

  public void openSqlTab(TabTarget source, 
                         String queryText) {
    // A busy collection or view is silently ignored; only an unsupported selection shows the
    // dialog, which then hands focus back to the tree.
    Object singleSel = getSingleSelectedData();
    if (singleSel instanceof CollectionRef || singleSel instanceof ViewRef) {
      NamedEntity item = (NamedEntity)singleSel;
      if (item.isBusy()) {
        return;
      }
      appWindow.openSqlTab(source, item.getConnection(), item.getDatabaseName(), item.getName(), queryText);
    } else if (singleSel instanceof PipelineNode) {
      PipelineNode item = (PipelineNode)singleSel;
      appWindow.openSqlTab(source, item.getConnection(), item.getDatabaseName(), null, queryText);
    } else if (singleSel instanceof DatabaseRef) {
      DatabaseRef item = (DatabaseRef)singleSel;
      appWindow.openSqlTab(source, item.getConnection(), item.getName(), null, queryText);
    } else {
      MessageDialogs.showInfo(tree.getShell(), "SQL Tab",
                    "Please select a database, collection, or view in the connection tree in the left-hand pane.");
      tree.setFocus();
    }
  }

  public void runSqlText(String sqlText) {
    openSqlTab(appWindow.getTabSettings().getDefaultTarget(), sqlText);
  }

  public void runSearchIn() {
    searchIn(appWindow.getTabSettings().getDefaultTarget());
  }

  public void searchIn(TabTarget source) {
    Object singleSel = getSingleSelectedData();
    // A DatabaseNode searches the whole connection: no database and no collection are given.
    // ViewRef is not handled and falls through to the dialog.
    if (singleSel instanceof DatabaseNode) {
      DatabaseNode item = (DatabaseNode)singleSel;
      SearchTabOpener.open(source, item.getConnection(), null, null);
    } else if (singleSel instanceof PipelineNode) {
      PipelineNode item = (PipelineNode)singleSel;
      SearchTabOpener.open(source, item.getConnection(), item.getDatabaseName(), null);
    } else if (singleSel instanceof DatabaseRef) {
      DatabaseRef item = (DatabaseRef)singleSel;
      SearchTabOpener.open(source, item.getConnection(), item.getName(), null);
    } else if (singleSel instanceof CollectionRef) {
      CollectionRef item = (CollectionRef)singleSel;
      SearchTabOpener.open(source, item.getConnection(), item.getDatabaseName(), item.getName());
    } else {
      MessageDialogs.showInfo(tree.getShell(), "Search in...",
                    "Please select a connection/"
                    + "database/collection in the connection tree in the left-hand pane.");
      tree.setFocus();
    }
  }

  public void refreshSelection() {
    appWindow.getConnectionTree().refresh(new OptionsBuilder());
    // updateSelection runs whether or not anything is still selected after the refresh.
    if (ArrayChecks.isNullOrEmpty(getSelectedData())) {
      appWindow.updateSelection();
    } else {
      appWindow.updateSelection();
    }
  }

  /**
   * True only for a non-empty selection of tree nodes on one connection with no ServerNode among
   * them.
   */
  private boolean isSingleConnectionSelection() {
    Object[] selObjs = getSelectedData();
    if (selObjs == null || selObjs.length == 0) {
      return false;
    }
    Connection2 lastConn = null;
    for (Object selObj : selObjs) {
      if (!(selObj instanceof TreeNode)) {
        return false;
      }
      TreeNode ref = (TreeNode)selObj;
      if (lastConn == null) {
        lastConn = ref.getConnection();
      }
      // Connections are compared by reference, so two distinct Connection2 objects count as
      // different connections even if they point at the same server.
      if (lastConn != ref.getConnection()) {
        return false;
      }
      if (ref instanceof ServerNode) {
        return false;
      }
      // The first NamedEntity reached decides the result; elements after it are not examined.
      if (ref instanceof NamedEntity) {
        return !((NamedEntity)ref).isBusy();
      }
    }
    return true;
  }

  public IndexMenuState menuStateForFocus() {
    IndexMenuState ims = new IndexMenuState();
    // Only the first selected item picks the state builder, so a mixed selection follows whatever
    // type is listed first. Order matters wherever a node is an instance of more than one of these
    // types.
    Object singleSel = getFirstSelectedData();

    if (singleSel instanceof DatabaseNode) {
      return buildPasteMenuState();
    }
    if (singleSel instanceof DatabaseRef) {
      return menuStateForCollections();
    }
    if (singleSel instanceof SessionNode) {
      return buildCollectionItemMenuState();
    }

    if (singleSel instanceof TreeFolderNode) {
      return buildCollectionMenuState();
    }

    if (singleSel instanceof BucketNode) {
      return buildIndexMenuState();
    }
    if (singleSel instanceof CollectionRef) {
      return menuStateForCollectionNodes();
    }
    if (singleSel instanceof ServerNode) {
      return computeItemState();
    }
    if (singleSel instanceof GridFsNode) {
      return buildBucketItemMenuState();
    }
    if (singleSel instanceof SearchNode) {
      return buildBucketMenuState();
    }
    if (singleSel instanceof AuthNode) {
      return buildViewItemMenuState();
    }
    if (singleSel instanceof ViewRef) {
      return buildViewMenuState();
    }
    if (singleSel instanceof ReplicaSetNode) {
      return computeOpenState();
    }
    if (singleSel instanceof ViewDefNode) {
      return computeFunctionState();
    }
    if (singleSel instanceof FunctionNode) {
      return computeUserState();
    }
    if (singleSel instanceof ShardNode) {
      return computeUsersTabState();
    }
    if (singleSel instanceof UserNode) {
      return computeGridFsState();
    }
    if (singleSel instanceof MonitorNode) {
      return computeRolesState();
    }
    if (singleSel instanceof RoleNode) {
      return computeDatabaseState();
    }
    // Unrecognised types get a fresh IndexMenuState with no flags set here.
    return ims;
  }

  // Menu state for a selection of databases.
  public IndexMenuState menuStateForCollections() {
    IndexMenuState ims = new IndexMenuState();
    List<DatabaseRef> dbkids = new ArrayList<>();
    Connection2 lastConn = null;
    Object[] treeSel = getSelectedData();
    if (treeSel == null || treeSel.length == 0) {
      return ims;
    }
    // lastConn ends up as the connection of the last TreeNode in the selection; it is only read
    // after at least one DatabaseRef has been collected.
    for (Object sel : treeSel) {
      if (sel instanceof TreeNode) {
        lastConn = ((TreeNode)sel).getConnection();
      }
    }
    boolean sameConn = allSameConnection(treeSel);
    boolean databasesOnly = true;
    // A ServerNode anywhere in the selection returns an all-default state. Any other non-database
    // node only clears databasesOnly.
    for (Object suspect : treeSel) {
      boolean leaf = suspect instanceof DatabaseRef;
      if (leaf) {
        DatabaseRef ref = (DatabaseRef)suspect;
        dbkids.add(ref);
        // One read-only database marks the whole selection read-only.
        if (ref.isReadOnly()) {
          ims.readOnly = true;
        }
      } else if (!(suspect instanceof ServerNode)) {
        databasesOnly = false;
      } else {
        // a server node in the selection disables these items
        return ims;
      }
    }
    if (dbkids.isEmpty()) {
      return ims;
    }
    boolean canModify = lastConn.isSharded() || lastConn.isReplicaSet();
    // True when no database is restricted. noneEnabled is true when none is enabled.
    boolean anyProtected = !ItemFilters.anyRestricted(dbkids);
    boolean noneEnabled = !ItemFilters.anyEnabled(dbkids);
    ims.intelliShell = (sameConn && databasesOnly && dbkids.size() == 1);
    ims.sql = (sameConn && databasesOnly && dbkids.size() == 1);
    ims.valueSearch = (sameConn && databasesOnly && dbkids.size() == 1);
    ims.copy = anyProtected && sameConn && databasesOnly
            && dbkids.size() == 1;
    // Copying databases or names needs neither one connection nor a single item, unlike a full
    // copy.
    ims.copyDatabase = anyProtected && databasesOnly;
    ims.copyName = anyProtected && databasesOnly;
    // clipboard must hold something without indexes and not be dirty
    ims.paste = (noneEnabled && sameConn && databasesOnly
            && dbkids.size() == 1 && !clipboard.isEmpty() && clipboard.indexes.isEmpty() && !clipboard.dirty);
    ims.exportData = anyProtected && isSingleConnectionSelection();
    ims.importData = noneEnabled && sameConn
            && databasesOnly && dbkids.size() == 1;
    // Drop is the only modifying action allowed on several databases at once.
    ims.drop = noneEnabled && sameConn && databasesOnly;
    ims.addCollection = noneEnabled && sameConn && databasesOnly
            && dbkids.size() == 1;
    // Views need a server at version 3.3 or later.
    ims.addView = (noneEnabled && ims.addCollection
            && lastConn.isAtLeast(ServerVersion.of(3, 3)));
    // The chained assignment gives manageUsers and manageRoles the same value.
    ims.manageUsers = (ims.manageRoles = noneEnabled && sameConn && databasesOnly
            && dbkids.size() == 1);
    ims.storedFunctions = noneEnabled && sameConn && databasesOnly
            && dbkids.size() == 1;
    ims.dbStatistics = (sameConn && databasesOnly && dbkids.size() == 1);

    ims.queryProfiler = (sameConn && databasesOnly && dbkids.size() == 1);
    ims.statistics = (sameConn && databasesOnly && dbkids.size() == 1);
    ims.currentOperations = (sameConn && databasesOnly && dbkids.size() == 1);
    ims.serverInfo = (sameConn && databasesOnly && dbkids.size() == 1);
    ims.compare = (sameConn && databasesOnly && dbkids.size() == 1);

    ims.refresh = (sameConn && databasesOnly && dbkids.size() == 1);
    ims.multiple = dbkids.size() > 1;
    ims.metadata = databasesOnly && dbkids.size() == 1;
    return ims;
  }

  private void buildCollectionsMenu(Menu menu) {
    IndexMenuState ims = menuStateForCollections();

    if (ims.intelliShell) {
      addIntelliShellItem(menu, "Open Inte&lliShell");
    }
    if (ims.sql) {
      addOpenSqlItem(menu);
    }
    if (ims.valueSearch) {
      addValueSearchItem(menu);
    }
    // The separator is added only when at least one of the three opening items was added.
    if (ims.intelliShell
            || ims.sql
            || ims.valueSearch) {
      MenuUtils.addTrailingSeparator(menu);
    }

    if (ims.copyDatabase) {
      addCopyDatabaseItem(menu, ims);
    }
    if (ims.copy) {
      addCopyAllItem(menu, ims);
    }
    if (ims.copyName) {
      addCopyNameItem(menu, ims);
    }
    if (ims.paste) {
      addPasteCollectionsItem(menu);
    }
    if (ims.exportData) {
      addLabeledItem(menu, "&Export Collections...");
    }
    if (ims.importData) {
      // Import stays visible for a read-only selection but is disabled.
      addEnabledItem(menu, "&Import Collections...",
              !ims.readOnly);
    }
    addSqlMigrationMenu(menu, ims, true, false);
    if (ims.metadata) {
      addItemMetadataMenu(menu, ims, true, false);
    }
    if (ims.drop) {
      MenuUtils.addTrailingSeparator(menu);
      addDropDatabaseItem(menu, ims);
    }
    if (ims.addCollection) {
      MenuUtils.addTrailingSeparator(menu);
      addEnablableItem(menu, "Add &Collection...",
              !ims.readOnly);
      if (ims.addView) {
        addViewItem(menu, "Add &View...",
                !ims.readOnly);
      }
      addGridFsBucketItem(menu,
              !ims.readOnly);
      MenuUtils.addTrailingSeparator(menu);
    }
    if (ims.manageUsers) {
      addManageUsersItem(menu);
    }
    if (ims.manageRoles) {
      addRolesItem(menu, "Ma&nage Roles", 
              !ims.readOnly);
    }
    if (ims.storedFunctions) {
      addStoredFunctionsItem(menu, 
              !ims.readOnly);
      MenuUtils.addTrailingSeparator(menu);
    }
    if (ims.dbStatistics) {
      addDbStatisticsItem(menu, 
              !ims.readOnly);
    }
    if (ims.queryProfiler) {
      addQueryProfilerItem(menu, 
              () -> AiHelperTelemetry.INSTANCE.logQueryProfilerFromConnectionTreeDatabase());
    }
    if (ims.statistics) {
      addStatisticsItem(menu, 
              !ims.readOnly);
    }
    if (ims.currentOperations) {
      addCurrentOperationsItem(menu, 
              !ims.readOnly);
    }
    if (ims.serverInfo) {
      addServerInfoMenu(menu);
      MenuUtils.addTrailingSeparator(menu);
    }
    if (ims.compare) {
      addCompareItem(menu);
      MenuUtils.addTrailingSeparator(menu);
    }
    if (ims.refresh) {
      addRefreshItem(menu);
    }
  }

  public IndexMenuState menuStateForSelection() {
    IndexMenuState ims = new IndexMenuState();
    Object[] suspects = getSelectedData();
    if (suspects == null || suspects.length == 0) {
      return ims;
    }
    Connection2 hub = null;
    for (Object suspect : suspects) {
      if (suspect instanceof TreeNode) {
        TreeNode ref = (TreeNode)suspect;
        hub = ref.getConnection();
      }
    }
    // hub only checks that at least one selected object is a TreeNode; without one, the default
    // state is returned.
    if (hub == null) {
      return ims;
    }

    ims.addIndex = suspects.length == 1;
    // Paste here needs the clipboard to hold views.
    ims.paste = !ims.multiple && clipboard.hasViews();
    ims.refreshNode = suspects.length == 1;
    return ims;
  }

  // Menu state for a selection of collections.
  public IndexMenuState menuStateForCollectionNodes() {
    IndexMenuState ims = new IndexMenuState();

    List<CollectionRef> self = new ArrayList<>();
    Connection2 lastConn = null;
    Object[] selObjs = getSelectedData();
    if (selObjs == null || selObjs.length == 0) {
      return ims;
    }
    for (Object selObj : selObjs) {
      if (selObj instanceof TreeNode) {
        lastConn = ((TreeNode)selObj).getConnection();
      }
    }
    boolean sameConn = allSameConnection(selObjs);
    // Same-parent is only tested once all items share a connection.
    boolean parentsSame = sameConn && allSameParent(selObjs);
    boolean leavesOnly = true;
    for (Object suspect : selObjs) {
      // Folder nodes disable the single-collection actions but do not abort the scan. A ServerNode
      // does.
      if (suspect instanceof TreeFolderNode) {
        leavesOnly = false;
        continue;
      }
      boolean leaf = suspect instanceof CollectionRef;
      if (leaf) {
        CollectionRef ref = (CollectionRef)suspect;
        self.add(ref);
      } else if (!(suspect instanceof ServerNode)) {
        leavesOnly = false;
      } else {
        // a server node in the selection disables these items
        return ims;
      }
    }
    if (self.isEmpty()) {
      return ims;
    }
    if (lastConn == null) {
      return ims;
    }
    boolean canModify = !ItemFilters.anyRestricted(self);
    boolean noneEnabled = !ItemFilters.anyEnabled(self);
    ims.intelliShell = sameConn && leavesOnly && self.size() == 1;
    ims.openCollection = sameConn && leavesOnly && self.size() == 1;
    ims.sql = ims.openCollection;
    ims.aggregation = ims.openCollection;
    ims.mapReduce = ims.openCollection;
    ims.valueSearch = ims.openCollection;
    ims.rename = (noneEnabled && sameConn && leavesOnly && self.size() == 1);
    ims.duplicate = (noneEnabled && sameConn && leavesOnly && self.size() == 1);
    // self.get(0) is safe: openCollection already implies exactly one collection.
    ims.openGridFs = ims.openCollection && self.get(0).isGridFsBucket();
    // Copy needs all collections under one parent. Copy Name allows any mix.
    ims.copy = canModify && parentsSame && leavesOnly;
    ims.copyName = canModify && leavesOnly;
    ims.exportData = canModify && isSingleConnectionSelection();
    ims.importData = noneEnabled && sameConn && leavesOnly
            && self.size() == 1;
    // Drop and Clear share one value and allow several collections.
    ims.drop = ims.clear = noneEnabled && sameConn
            && leavesOnly;
    ims.addIndex = noneEnabled && sameConn && leavesOnly
            && self.size() == 1;
    // The validator item also requires the collection to report validator support.
    ims.validator = (noneEnabled && sameConn && leavesOnly
            && self.size() == 1 && self.get(0).supportsValidator());
    ims.addView = noneEnabled && sameConn && leavesOnly
            && self.size() == 1 && lastConn.isAtLeast(ServerVersion.of(3, 3));
    ims.statistics = sameConn && leavesOnly
            && self.size() == 1;
    ims.queryProfiler = sameConn && leavesOnly
            && self.size() == 1;
    ims.currentOperations = sameConn && leavesOnly
            && self.size() == 1;
    ims.serverInfo = sameConn && leavesOnly
            && self.size() == 1;
    ims.compare = sameConn && leavesOnly;
    ims.analyzeSchema = sameConn && leavesOnly
            && self.size() == 1;
    ims.reschema = sameConn && leavesOnly
            && self.size() == 1;

    ims.refreshNode = sameConn && leavesOnly
            && self.size() == 1;
    ims.statistics = sameConn && leavesOnly
            && self.size() == 1;
    ims.serverInfo = sameConn && leavesOnly
            && self.size() == 1;
    ims.multiple = self.size() > 1;
    // Masking works on several collections as long as they share a connection.
    ims.mask = leavesOnly && sameConn;
    ims.metadata = leavesOnly && self.size() == 1;

    // Paste accepts only collections or views; any database, user, function or role in the
    // clipboard blocks it.
    boolean clipboardPastable = !clipboard.hasDatabases()
            && !clipboard.hasUsers()
            && !clipboard.hasFunctions()
            && !clipboard.hasRoles()
            && (clipboard.hasCollections()
            || clipboard.hasViews());
    // Paste is not offered for a multiple selection.
    ims.paste = noneEnabled && !ims.multiple
            && leavesOnly && clipboardPastable;
    return ims;
  }

  private void buildCollectionNodeMenu(Menu menu) {
    IndexMenuState ims = menuStateForCollectionNodes();
    if (ims.openGridFs) {
      ActionMenuItem mnuItem = addOpenGridFsViewItem(menu);
      if (mnuItem != null) {
        MenuUtils.addTrailingSeparator(menu);
      }
    }
    if (ims.openCollection) {
      ActionMenuItem showTab = addOpenCollectionTabItem(menu);
      // Open-collection is always the menu default. Enter goes to whichever item matches the
      // preferred default view, and since that preference holds one value, at most one item gets
      // it.
      if (showTab != null) {
        if (AppPreferences.getInstance().getDefaultView()
                == ActiveView.COLLECTION_VIEW) {
          showTab.setAccelerator(SWT.CR);
        }
        menu.setDefaultItem(showTab);
      }
      addOpenCollectionCustomPageSizeItem(menu);
    }
    if (ims.intelliShell) {
      MenuItem showQuery = addIntelliShellItem(menu, "Open Inte&lliShell");

      if (showQuery != null
              && AppPreferences.getInstance().getDefaultView()
              == ActiveView.INTELLISHELL) {
        showQuery.setAccelerator(SWT.CR);
      }
    }
    if (ims.sql) {
      MenuItem showQuery = addOpenSqlItem(menu);

      if (showQuery != null
              && AppPreferences.getInstance().getDefaultView() 
              == ActiveView.SQL) {
        showQuery.setAccelerator(SWT.CR);
      }
    }
    if (ims.aggregation) {
      ActionMenuItem showAgg = addAggregationEditorItem(menu);

      if (showAgg != null
              && AppPreferences.getInstance().getDefaultView()
              == ActiveView.AGGREGATION_BUILDER) {
        showAgg.setAccelerator(SWT.CR);
      }
    }
    if (ims.mapReduce) {
      addMapReduceItem(menu);
    }
    if (ims.valueSearch) {
      addValueSearchItem(menu);
      MenuUtils.addTrailingSeparator(menu);
    }

    // active lets the export/import/copy group add one separator, and only if it added an item.
    boolean active = false;
    if (ims.exportData) {
      active = true;
      // The label is singular unless several collections are selected.
      addLabeledItem(menu, "&Export "
              + DateFormatter.singularOrPlural("Collection", !ims.multiple)
              + "...");
    }
    if (ims.importData) {
      active = true;
      addEnabledItem(menu, "&Import Data...", true);
    }
    if (ims.copy) {
      active = true;
      addCopyCollectionMenuItem(menu, ims.multiple);
    }
    if (ims.copyName) {
      active = true;
      addCopyNameItem(menu, ims);
    }
    if (ims.paste) {
      active = true;
      addPasteCollectionsItem(menu);
    }
    if (active) {
      MenuUtils.addTrailingSeparator(menu);
    }

    addSqlMigrationMenu(menu, ims, false, true);
    if (ims.metadata) {
      addItemMetadataMenu(menu, ims, false, true);
    }
    if (ims.rename) {
      addRenameCollectionItem(menu);
    }
    if (ims.duplicate) {
      ActionMenuItem dupeItem = new ActionMenuItem(menu, 8);
      dupeItem.setText("D&uplicate Collection");
      dupeItem.applyDefaults();
      dupeItem.addSelectionListener(
              new DuplicateCollectionListener(this));
    }
    if (ims.clear) {
      addClearCollectionItem(menu, ims);
    }
    if (ims.drop) {
      addDropCollectionItem(menu, ims);
      MenuUtils.addTrailingSeparator(menu);
    }
    if (ims.addIndex) {
      addCustomItem(menu, "Add Inde&x...");
    }
    if (ims.validator) {
      ActionMenuItem veditItem = new ActionMenuItem(menu, 8);
      veditItem.setText("Add / Edit &Validator...");
      veditItem.applyDefaults();
      veditItem.addSelectionListener(
              new ConnectionTreeOpenListener(this));
    }
    if (ims.addView) {
      addViewItem(menu, "Add Vie&w Here...", true);
    }
    // This separator is added whatever was added before it.
    MenuUtils.addTrailingSeparator(menu);
    if (ims.mask) {
      addMaskItem(menu, ims, "Collection");
    }
    if (ims.analyzeSchema) {
      addAnalyzeSchemaItem(menu);
    }
    if (ims.reschema) {
      addReschemaItem(menu);
    }
    if (ims.compare) {
      addCompareItem(menu);
      MenuUtils.addTrailingSeparator(menu);
    }
    if (ims.queryProfiler) {
      addQueryProfilerItem(menu, 
              () -> AiHelperTelemetry.INSTANCE.logQueryProfilerFromConnectionTreeCollection());
    }
    if (ims.currentOperations) {
      addCurrentOperationsItem(menu, true);
    }
    if (ims.statistics) {
      addCollectionStatisticsItem(menu);
    }
    if (ims.serverInfo) {
      addServerInfoMenu(menu);
      MenuUtils.addTrailingSeparator(menu);
    }
    if (ims.refreshNode) {
      addRefreshNodeItem(menu);
    }
  }

}
