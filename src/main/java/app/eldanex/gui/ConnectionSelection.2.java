package app.eldanex.gui;
import com.mongodb.connection.ClusterConnectionMode;

import static org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.aggregation.AggregationController;
import t3.eldanex.gui.panels.PanelController;
import app.utils.DateFormatter;
import app.utils.Feature;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.connman.Connection2;
import t3.utils.connman.server.AuthMethod;
import t3.utils.connman.server.ServerAuthMethod;
import t3.utils.settings.UserSettings;
import t3.utils.settings.keys.ToolbarSetting;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.state.StatefulComponent;
import t3.utils.tree.BaseTreeMenu;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.CollectionsNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.HistoryNode;
import t3.utils.tree.NamedEntity;
import t3.utils.tree.ReplicaSetNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.SearchNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.TreeFolderNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.nodes.AuthNode;
import t3.utils.tree.nodes.BucketNode;
import t3.utils.tree.nodes.GridFsNode;
import t3.utils.tree.nodes.MonitorNode;
import t3.utils.tree.nodes.SessionNode;
import t3.utils.tree.nodes.ShardNode;
import t3.utils.tree.nodes.ViewDefNode;

public final class ConnectionSelection extends BaseTreeMenu implements StatefulComponent {
  final AppWindow appWindow;

  private final String edition = UserSettings.getInstance().getValue(ToolbarSetting.GlobalToolbar);

  /**
   * Insertion-ordered sets, so handlers are visited in the order they were added and each is held
   * once.
   */
  private Set expandListeners = new LinkedHashSet();

  private Set collapseListeners = new LinkedHashSet();

  private Set eventPanels = new LinkedHashSet();

  private final Set allListeners = new LinkedHashSet();

  private void addCopyIndexesItem(Menu menu, IndexMenuState j) {
    // Without this feature the menu gets no copy item at all.
    if (!FeatureFlags2.isAvailable(Feature.COPY_CONNECTION_TREE_ITEMS)) {
      return;
    }

    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 0);
    mgn.applyDefaults();
    mgn.setText("Copy " + (j.plural ? "&Indexes" : "&Index"));
    ShortcutUtils.bindShortcut(mgn, ActionId.MAIN_MENU_INDEX_COPY);
    mgn.addSelectionListener(new ControllerVVListener(this));
  }

  private void addOpenDirectConnectionItem(Menu menu) {
    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
    mgn.setText("Open Direct Connection");
    mgn.applyDefaults();
    mgn.addSelectionListener(new AppWindowSelectListener(this));
  }

  private void addStoredFunctionItem(Menu menu) {
    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
    mgn.setText("&Add Stored Function");
    mgn.applyDefaults();
    mgn.addSelectionListener(widgetSelectedAdapter(event -> runSelected()));
  }

  private void addRemoveFunctionItem(Menu menu, IndexMenuState j) {
    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
    mgn.setText("&Remove " + DateFormatter.pluralize("Function", !j.plural) + "...");
    mgn.applyDefaults();
    mgn.addSelectionListener(widgetSelectedAdapter(event -> removeFunctions()));
  }

  private void addRenameFunctionItem(Menu menu) {
    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
    mgn.setText("Re&name Function");
    mgn.applyDefaults();
    mgn.addSelectionListener(widgetSelectedAdapter(event -> renameFunction()));
  }

  private t3.utils.gui.ActionMenuItem addEditFunctionItem(Menu menu, IndexMenuState j) {
    t3.utils.gui.ActionMenuItem menuItem = new t3.utils.gui.ActionMenuItem(menu, 8);
    menuItem.setText("&Edit " + DateFormatter.pluralize("Function", !j.plural));
    menuItem.applyDefaults();
    menuItem.addSelectionListener(widgetSelectedAdapter(event -> hideFunctions()));
    return menuItem;
  }

  private void addAddUserItem(Menu menu) {
    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
    mgn.setText("&Add User...");
    mgn.applyDefaults();
    mgn.addSelectionListener(widgetSelectedAdapter(event -> addUser()));
  }

  private void addDropUserItem(Menu menu, IndexMenuState j) {
    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
    mgn.setText("&Drop " + DateFormatter.pluralize("User", !j.plural) + "...");
    mgn.applyDefaults();
    mgn.addSelectionListener(widgetSelectedAdapter(event -> dropUsers()));
  }

  private void addEditUserItem(Menu menu) {
    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
    mgn.setText("&Edit User...");
    mgn.applyDefaults();
    mgn.addSelectionListener(widgetSelectedAdapter(event -> editUser()));
  }

  private t3.utils.gui.ActionMenuItem addShowUserItem(Menu menu, IndexMenuState j) {
    t3.utils.gui.ActionMenuItem menuItem = new t3.utils.gui.ActionMenuItem(menu, 8);
    menuItem.applyDefaults();
    menuItem.setText("Show &" + DateFormatter.pluralize("User", !j.plural));
    menuItem.addSelectionListener(widgetSelectedAdapter(event -> performDefault()));
    return menuItem;
  }

  private void addAddRoleItem(Menu menu) {
    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
    mgn.setText("&Add Role...");
    mgn.applyDefaults();
    mgn.addSelectionListener(widgetSelectedAdapter(event -> addRoleAction()));
  }

  private void addRemoveRoleItem(Menu menu, IndexMenuState j) {
    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
    mgn.setText("&Remove " + DateFormatter.pluralize("Role", !j.plural) + "...");
    mgn.applyDefaults();
    mgn.addSelectionListener(widgetSelectedAdapter(event -> removeRoles()));
  }

  private void addEditRoleItem(Menu menu) {
    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 8);
    mgn.setText("&Edit/View Role...");
    mgn.applyDefaults();
    mgn.addSelectionListener(widgetSelectedAdapter(event -> editRole()));
  }

  private t3.utils.gui.ActionMenuItem addShowRoleItem(Menu menu, IndexMenuState j) {
    t3.utils.gui.ActionMenuItem menuItem = new t3.utils.gui.ActionMenuItem(menu, 8);
    menuItem.applyDefaults();
    menuItem.setText("Show &" + DateFormatter.pluralize("Role", !j.plural));
    menuItem.addSelectionListener(widgetSelectedAdapter(event -> performDefault()));
    return menuItem;
  }

  private void addSqlMigrationMenu(Menu menu, IndexMenuState j, boolean n1, boolean n2) {
    // The menu appears if either direction is possible; each direction's item below is then
    // enabled on its own flag.
    boolean sqlMigratable = j.sqlMigratable || j.mongoMigratable;
    if (!sqlMigratable) {
      return;
    }

    if (!FeatureFlags2.isAvailable(Feature.SQL_MIGRATION)) {
      return;
    }

    // Separators are added only after the early returns, so a hidden menu leaves no stray
    // separator.
    if (n1) {
      new MenuItem(menu, SWT.SEPARATOR);
    }

    t3.utils.gui.ActionMenuItem sqlMigrationMenu = new t3.utils.gui.ActionMenuItem(menu, SWT.CASCADE);
    sqlMigrationMenu.applyDefaults();
    sqlMigrationMenu.setText("&SQL Migration");
    // In edition "B" without the feature, the item stays visible but disabled, with a tooltip
    // naming the edition that enables it. The submenu is still built.
    if (edition.equals("B") && !FeatureFlags2.hasFeature(Feature.SQL_MIGRATION)) {
      sqlMigrationMenu.setEnabled(false);
      String tt = "This tool is available from Studio 3T " + Feature.SQL_MIGRATION.minimumEnablingEdition().displayString();
      sqlMigrationMenu.setToolTipText(tt);
    }

    Menu sqlMenu = new Menu(menu);
    sqlMigrationMenu.setMenu(sqlMenu);
    t3.utils.gui.ActionMenuItem editorItem = new t3.utils.gui.ActionMenuItem(sqlMenu, 0);
    editorItem.applyDefaults();
    editorItem.setText("SQL \u2192 MongoDB Migration");
    editorItem.addSelectionListener(new MigrateSqlListener(this));
    editorItem.setEnabled(j.sqlMigratable);
    t3.utils.gui.ActionMenuItem menuSqlToFile = new t3.utils.gui.ActionMenuItem(sqlMenu, 0);
    menuSqlToFile.applyDefaults();
    menuSqlToFile.setText("MongoDB \u2192 SQL Migration");
    menuSqlToFile.addSelectionListener(new MigrateMongoListener(this));
    menuSqlToFile.setEnabled(j.mongoMigratable);
    if (n2) {
      new MenuItem(menu, SWT.SEPARATOR);
    }
  }

  private void addItemMetadataMenu(Menu menu, IndexMenuState j, boolean n1, boolean n2) {
    Object first = getSingleSelectedData();
    // Metadata items need a single selected TreeNode whose connection exists and is not temporary;
    // otherwise nothing is added, not even the separators.
    if (first instanceof TreeNode) {
      TreeNode tn = (TreeNode) first;
      Connection2 uaay = tn.getConnection();
      if (uaay != null && !uaay.isTemporary()) {
        if (n1) {
          new MenuItem(menu, SWT.SEPARATOR);
        }

        // START SECTION - STARRED ITEMS
        if (FeatureFlags.STARRED_ITEMS.isEnabled()) {
          t3.utils.gui.ActionMenuItem starredItem = new t3.utils.gui.ActionMenuItem(menu, 8);
          // A null starred value counts as not starred.
          starredItem.setText(tn.getStarred() != null && tn.getStarred()
                  ? "Remove from Starred"
                  : "Add to Starred");
          starredItem.applyDefaults();
          starredItem.addSelectionListener(new ToggleSelectListener(this, tn));
        }
        // END SECTION - STARRED ITEMS

        // START SECTION - NOTES & ALIASES
        // Start sub menu with notes and aliases
        t3.utils.gui.ActionMenuItem aliasesSubMenuItem = new t3.utils.gui.ActionMenuItem(menu, SWT.CASCADE);
        aliasesSubMenuItem.applyDefaults();
        aliasesSubMenuItem.setText("Aliases / Notes");
        Menu aliasesSubMenu = new Menu(menu);
        aliasesSubMenuItem.setMenu(aliasesSubMenu);

        // Aliases are never offered for database nodes, and they require both the flag and the
        // feature.
        if (FeatureFlags.ITEM_ALIASES.isEnabled()
                && !(first instanceof DatabaseNode)
                && FeatureFlags2.isAvailable(Feature.ITEM_ALIAS)) {
          // Alias menu item
          t3.utils.gui.ActionMenuItem editAliasItem = new t3.utils.gui.ActionMenuItem(aliasesSubMenu, 8);
          editAliasItem.setText(tn.getAlias() == null
                  ? "Add Alias"
                  : "Edit Alias");
          editAliasItem.applyDefaults();
          editAliasItem.addSelectionListener(new EditAliasListener(this, tn));
          // Remove and Copy are only offered once an alias exists.
          if (tn.getAlias() != null) {
            t3.utils.gui.ActionMenuItem removeAliasItem = new t3.utils.gui.ActionMenuItem(aliasesSubMenu, 8);
            removeAliasItem.setText("Remove Alias");
            removeAliasItem.applyDefaults();
            removeAliasItem.addSelectionListener(new StopViewListener(this));

            addRunnableItem(aliasesSubMenu, "Copy Alias", this::copyItemAlias);
          }
        }
        if (FeatureFlags.ITEM_ANNOTATIONS.isEnabled()
                && !(first instanceof DatabaseNode)
                && FeatureFlags2.isAvailable(Feature.ITEM_ANNOTATIONS)) {
          // Notes menu item
          t3.utils.gui.ActionMenuItem addItemAnnotationsItem = new t3.utils.gui.ActionMenuItem(aliasesSubMenu, 8);
          addItemAnnotationsItem.setText(tn.getNotes() == null
                  ? "Add Note"
                  : "Edit Note");
          addItemAnnotationsItem.applyDefaults();
          addItemAnnotationsItem.addSelectionListener(new ToggleEnabledListener(this, tn));
          // Remove and Copy are only offered once a note exists.
          if (tn.getNotes() != null) {
            t3.utils.gui.ActionMenuItem removeItemAnnotationsItem = new t3.utils.gui.ActionMenuItem(aliasesSubMenu, 8);
            removeItemAnnotationsItem.setText("Remove Note");
            removeItemAnnotationsItem.applyDefaults();
            removeItemAnnotationsItem.addSelectionListener(new ReloadViewListener(this));

            addRunnableItem(aliasesSubMenu, "Copy Note", this::copyItemAnnotations);
          }
        }

        // Labels menu item
        if(FeatureFlags.ITEM_LABELS.isEnabled()) {
          t3.utils.gui.ActionMenuItem addItemLabelsItem = new t3.utils.gui.ActionMenuItem(aliasesSubMenu, 8);
          addItemLabelsItem.setText("Add Labels");
          addItemLabelsItem.applyDefaults();
          addItemLabelsItem.addSelectionListener(new ResetViewListener(this));
        }

        // With every flag off, the cascade would open an empty submenu, so it is removed.
        if (aliasesSubMenu.getItemCount() == 0) {
          aliasesSubMenuItem.dispose();
        }
        // END SECTION - NOTES & ALIASES

        if (n2) {
          new MenuItem(menu, SWT.SEPARATOR);
        }
      }
    }
  }

  @Override
  protected void populateMenu(Menu menu) {
    // The menu is reused on every show, so old items are disposed before rebuilding, or they would
    // pile up. getItems() returns an array, so disposing while looping does not shift the indexes.
    MenuItem[] items = menu.getItems();
    for (int i = 0; i < items.length; i++) {
      items[i].dispose();
    }
    Object[] data = getSelectedData();
    if (data != null && data.length != 0) {
      // Only the first selected node decides which menu is built. A subtype must be tested before
      // any type it extends, or the broader branch would take it.
      TreeNode mn = (TreeNode) data[0];
      if (mn instanceof TreeFolderNode) {
        addCollectionMenuItems(menu);
      } else if (mn instanceof CollectionRef) {
        buildCollectionNodeMenu(menu);
      } else if (mn instanceof DatabaseRef) {
        buildCollectionsMenu(menu);
      } else if (mn instanceof DatabaseNode) {
        addPasteMenuItems(menu);
      } else if (mn instanceof ViewNode) {
        addViewMenuItems(menu);
      } else if (mn instanceof CollectionsNode) {
        populateCollectionMenu(menu);
      } else if (mn instanceof ServerNode) {
        populateItemMenu(menu);
      } else if (mn instanceof ReplicaSetNode) {
        populateOpenMenu(menu);
      } else if (mn instanceof SessionNode) {
        addCollectionItemMenuItems(menu);
      } else if (mn instanceof BucketNode) {
        addIndexMenuItems(menu);
      } else if (mn instanceof AuthNode) {
        addViewItemMenuItems(menu);
      } else if (mn instanceof GridFsNode) {
        addBucketItemMenuItems(menu);
      } else if (mn instanceof SearchNode) {
        addBucketMenuItems(menu);
      } else if (mn instanceof ViewDefNode) {
        populateFunctionMenu(menu);
      } else if (mn instanceof FunctionNode) {
        populateUserMenu(menu);
      } else if (mn instanceof ShardNode) {
        populateUsersTabMenu(menu);
      } else if (mn instanceof UserNode) {
        populateGridFsMenu(menu);
      } else if (mn instanceof MonitorNode) {
        populateRolesMenu(menu);
      } else if (mn instanceof RoleNode) {
        populateRoleNodeMenu(menu);
      } else if (mn instanceof HistoryNode) {
        final HistoryNode owk = (HistoryNode) mn;
        t3.utils.gui.ActionMenuItem openHistoryItem = new t3.utils.gui.ActionMenuItem(menu, 0);
        openHistoryItem.setText("Open Collection History");
        openHistoryItem.applyDefaults();
        openHistoryItem.addSelectionListener(new OpenCollectionHistoryListener(this, owk));
      }
    } else {
      // With nothing selected, only the connect entry is added before the shared items below.
      addConnectMenuItem(menu);
    }

    final List allConnections = getConnectionsFromTree();
    // The set removes duplicates, so several nodes of one connection count once. ReplicaSetNode
    // entries are skipped and never count as a selected connection.
    final Set selectedConnections = Arrays.stream(data)
            .filter(TreeNode.class::isInstance)
            .map(TreeNode.class::cast)
            .filter(node -> !(node instanceof ReplicaSetNode))
            .map(TreeNode::getConnection)
            .collect(Collectors.toSet());

    t3.utils.gui.ActionMenuItem refreshAllItem = new t3.utils.gui.ActionMenuItem(menu, 0);
    refreshAllItem.setText("&Refresh All");
    refreshAllItem.applyDefaults();
    // Refresh All and Disconnect All depend only on the tree having connections, not on the
    // selection.
    refreshAllItem.setEnabled(!allConnections.isEmpty());
    ShortcutUtils.bindShortcut(refreshAllItem, ActionId.CONNECTION_TREE_REFRESH_ALL);
    refreshAllItem.addSelectionListener(new RefreshAllListener(this));

    EmptyValue.getInstance().addMenuItems(menu, selectedConnections, data);

    // Style 2 is SWT.SEPARATOR.
    new MenuItem(menu, 2);

    t3.utils.gui.ActionMenuItem disconnectSelectedItem = new t3.utils.gui.ActionMenuItem(menu, 0);
    // The singular label is used when exactly one distinct connection is selected, even if several
    // nodes of it are selected.
    disconnectSelectedItem.setText((selectedConnections.size() == 1)
            ? "Disconnect"
            : "Disconnect Selected");
    disconnectSelectedItem.applyDefaults();
    disconnectSelectedItem.setEnabled(!selectedConnections.isEmpty());
    ShortcutUtils.bindShortcut(disconnectSelectedItem, ActionId.CONNECTION_TREE_DISCONNECT);
    disconnectSelectedItem.addSelectionListener(new CloseAllListener(this));


    t3.utils.gui.ActionMenuItem disconnectOtherItem = new t3.utils.gui.ActionMenuItem(menu, 0);
    disconnectOtherItem.setText("Disconnect Others");
    disconnectOtherItem.applyDefaults();
    // Enabled only when some, but not all, connections are selected. With 3 connections in the
    // tree, 1 or 2 selected enables it; 0 or 3 disables it.
    disconnectOtherItem.setEnabled(selectedConnections.size() > 0 &&
            selectedConnections.size() < allConnections.size());
    disconnectOtherItem.addSelectionListener(new DisconnectOthersListener(this, allConnections, selectedConnections));

    t3.utils.gui.ActionMenuItem disconnectAllItem = new t3.utils.gui.ActionMenuItem(menu, 0);
    disconnectAllItem.setText("Disconnect All");
    disconnectAllItem.applyDefaults();
    disconnectAllItem.setEnabled(!allConnections.isEmpty());
    disconnectAllItem.addSelectionListener(new DisconnectAllListener(this, allConnections));
  }

  /**
   * Disconnects the connections of the current selection, then pushes the remaining connection
   * list to the panels.
   */
  final void updateSelectionState() {
    refreshConnections(getSelectedData());
    refreshPanels();
  }

  private void refreshPanels() {
    // Each handler gets a freshly built list of connections from the tree.
    for (t3.eldanex.gui.tabs.TabHandler yj : (Set<t3.eldanex.gui.tabs.TabHandler>) expandListeners) {
      yj.updateConnections(getConnectionsFromTree());
    }

    for (t3.eldanex.gui.tabs.TabHandler yj : (Set<t3.eldanex.gui.tabs.TabHandler>) collapseListeners) {
      yj.updateConnections(getConnectionsFromTree());
    }
  }

  public void refreshAllPanels() {
    refreshPanels();
  }

  public void disposeStalePanels(Connection2 uaay, String s) {
    List panelsToClose = new ArrayList();
    for (t3.eldanex.gui.tabs.TabHandler yj : (Set<t3.eldanex.gui.tabs.TabHandler>) expandListeners) {
      // A result of -1 means the handler holds nothing for this connection and name, which marks
      // it for closing.
      if (yj.findConnection(uaay, s) == -1) {
        panelsToClose.add(yj);
      }
    }

    for (t3.eldanex.gui.tabs.TabHandler yj : (Set<t3.eldanex.gui.tabs.TabHandler>) collapseListeners) {
      if (yj.findConnection(uaay, s) == -1) {
        panelsToClose.add(yj);
      }
    }

    // Panels are collected first and disposed afterwards, so the listener sets are not walked
    // while panels are being closed. Only AggregationController and PanelController handlers are
    // disposed; other stale handlers stay open.
    for (t3.eldanex.gui.tabs.TabHandler yj : (List<t3.eldanex.gui.tabs.TabHandler>) panelsToClose) {
      if (yj instanceof AggregationController) {
        ((AggregationController) yj).getComposite().dispose();
      } else if (yj instanceof PanelController) {
        ((PanelController) yj).getComposite().dispose();
      }
    }
  }

  public void forwardItemEvent(Connection2 uaay, DatabaseRef vs_b, NamedEntity ah, String s) {
    eventPanels.forEach((Consumer<t3.eldanex.gui.tabs.TabHandler>) yj -> yj.onItemEvent(uaay, vs_b, ah, s));
  }

  public void notifyPanelsOfChange(TreeNode mn) {
    // DatabaseRef is tested first, so a node that matches both types is reported as a database
    // change, with a null item name.
    if (mn instanceof DatabaseRef) {
      DatabaseRef db = (DatabaseRef) mn;
      allListeners.forEach((Consumer<t3.eldanex.gui.tabs.TabHandler>) yj -> yj.onItemChanged(db.getConnection(), db.getName(), null));
    } else if (mn instanceof NamedEntity) {
      NamedEntity ah = (NamedEntity) mn;
      allListeners.forEach((Consumer<t3.eldanex.gui.tabs.TabHandler>) yj -> yj.onItemChanged(ah.getConnection(), ah.getDatabaseName(), ah.getName()));
    }
  }

  private void refreshObject(Object obj) {
    refreshConnections(new Object[]{obj});
  }

  /**
   * Every distinct connection behind the given nodes is passed to disconnect once; ReplicaSetNode
   * entries are skipped, as in populateMenu.
   */
  private void refreshConnections(Object[] os) {
    Arrays.stream(os)
            .filter(TreeNode.class::isInstance)
            .map(TreeNode.class::cast)
            .filter(node -> !(node instanceof ReplicaSetNode))
            .map(TreeNode::getConnection)
            .collect(Collectors.toSet())
            .forEach(appWindow.getConnectionManager()::disconnect);
  }

  /**
   * Connections are matched with contains on the selected set, so those chosen in the menu stay
   * open. Panels are refreshed afterwards to drop the closed ones.
   */
  private void disconnectOthers(List list, Set set) {
    for (Connection2 connection : (List<Connection2>) list) {
      if (!set.contains(connection)) {
        appWindow.getConnectionManager().disconnect(connection);
      }
    }

    refreshPanels();
  }

  public void openSelectedItem2() {
    Object first = getFirstSelectedData();
    // Ignores selections that are not tree nodes.
    if (first instanceof TreeNode) {
      appWindow.getConnectionManager().open(((TreeNode) first).getConnection(), first);
    }
  }

  public void showSelectedItemDetails() {
    Object first = getFirstSelectedData();
    // A null connection and null item are passed on when nothing is selected; any selected item is
    // assumed to be a TreeNode.
    Connection2 uaay = first != null ? ((TreeNode) first).getConnection() : null;
    appWindow.getConnectionManager().showDetails(uaay, first);
  }

  private void addServerInfoMenu(Menu menu) {
    t3.utils.gui.ActionMenuItem mgn = new t3.utils.gui.ActionMenuItem(menu, 64);
    mgn.setText("Server In&fo");
    mgn.applyDefaults();
    Menu menu7 = new Menu(menu);
    mgn.setMenu(menu7);
    // Assumes the first selected item is a TreeNode with a connection; there is no null check
    // here.
    TreeNode tu = (TreeNode) getFirstSelectedData();
    List authMethods = tu.getConnection().getServers();
    List serverAuthMethods = (List) authMethods.stream()
            .filter(am -> am instanceof ServerAuthMethod)
            .collect(Collectors.toList());
    // Per-server submenus are built only for a multiple-host cluster mode with more than one
    // ServerAuthMethod entry; otherwise the three actions act on the connection as a whole. The
    // count uses only ServerAuthMethod entries, but the loop below lists every entry from
    // getServers().
    if (tu.getConnection().getClusterConnectionMode().equals(ClusterConnectionMode.MULTIPLE) && serverAuthMethods.size() > 1) {
      Menu menu8 = null;
      // menu8 stays null unless the charts feature is available, and the loop repeats the same
      // check before adding to it, so both checks must stay identical.
      if (FeatureFlags2.isAvailable(Feature.SERVER_STATUS_CHARTS)) {
        t3.utils.gui.ActionMenuItem mgn1 = new t3.utils.gui.ActionMenuItem(menu7, 64);
        menu8 = new Menu(menu7);
        mgn1.setText("Server Status &Charts");
        mgn1.setMenu(menu8);
      }
      t3.utils.gui.ActionMenuItem mgn3 = new t3.utils.gui.ActionMenuItem(menu7, 64);
      Menu menu9 = new Menu(menu7);
      mgn3.setText("Server Stat&us");
      mgn3.setMenu(menu9);
      t3.utils.gui.ActionMenuItem mgn4 = new t3.utils.gui.ActionMenuItem(menu7, 64);
      Menu menu10 = new Menu(menu7);
      mgn4.setText("Server &Build Info");
      mgn4.setMenu(menu10);
      for (AuthMethod method : (List<AuthMethod>) authMethods) {
        if (FeatureFlags2.isAvailable(Feature.SERVER_STATUS_CHARTS)) {
          MenuItem menuItem2 = new MenuItem(menu8, 8);
          menuItem2.setText(method.getDisplayName());
          menuItem2.addSelectionListener(new ServerStatusChartsListener(this, method));
        }
        MenuItem menuItem3 = new MenuItem(menu9, 8);
        menuItem3.setText(method.getDisplayName());
        menuItem3.addSelectionListener(new ServerStatusListener(this, method));
        MenuItem menuItem4 = new MenuItem(menu10, 8);
        menuItem4.setText(method.getDisplayName());
        menuItem4.addSelectionListener(new ConnectionSelectionListener(this, method));
      }
    } else {
      if (FeatureFlags2.isAvailable(Feature.SERVER_STATUS_CHARTS)) {
        MenuItem menuItem = new MenuItem(menu7, 8);
        menuItem.setText("Server Status &Charts");
        menuItem.addSelectionListener(new AppWindowSelectionListener2(this));
      }
      MenuItem menuItem2 = new MenuItem(menu7, 8);
      menuItem2.setText("Server Stat&us");
      menuItem2.addSelectionListener(new ShowLogListener(this));
      MenuItem menuItem3 = new MenuItem(menu7, 8);
      menuItem3.setText("Server &Build Info");
      menuItem3.addSelectionListener(new ServerBuildInfoListener(this));
    }
  }

}
