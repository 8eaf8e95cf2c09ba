package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import t3.eldanex.gui.security.PrincipalDialog;
import t3.eldanex.gui.security.roles.EditMode;
import t3.eldanex.gui.security.roles.RoleDialog;
import t3.eldanex.gui.views.DialogHelper;
import t3.eldanex.gui.views.ViewPanel;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.StateEntry;
import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.dialogs.NoteDialog;
import t3.utils.security.model.Principal;
import t3.utils.security.model.PrincipalType;
import t3.utils.security.model.UserAccount;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.SwtUtils;
import t3.utils.tree.BaseTreeMenu;
import t3.utils.tree.ChildNode;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.NamedEntity;
import t3.utils.tree.RoleNode;
import t3.utils.tree.TreeData;
import t3.utils.tree.TreeGroup;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.folders.MonitorNode;
import t3.utils.tree.folders.ShardNode;
import t3.utils.tree.folders.ViewDefNode;

// Tree of open connections: actions on the selected items and saving/restoring the tree state.
public final class ConnectionSelection extends BaseTreeMenu implements StatefulComponent {

    final AppWindow appWindow;

    private SelectionSummary clipboard = new SelectionSummary();

    void connect() {
        Object data = getFirstSelectedData();
        if (data == null) return;

        DatabaseRef dbref = null;
        CollectionRef collref = null;

        Connection2 conn;

        // A DatabaseNode supplies its connection directly. Every other type goes through its
        // DatabaseRef, so dbref is null only on this path.
        if (data instanceof DatabaseNode) {
            conn = ((DatabaseNode) data).getConnection();
        }
        else {
            if (data instanceof CollectionRef) {
                collref = (CollectionRef) data;
                dbref = collref.getDatabase();
            }
            else if (data instanceof DatabaseRef) {
                dbref = (DatabaseRef) data;
            }
            else if (data instanceof ChildNode) {
                ChildNode childnode = (ChildNode) data;
                dbref = childnode.getDatabase();
            }
            else {
                return;
            }

            // Nothing opens for a database marked unavailable.
            if (dbref.isUnavailable()) {
                return;
            }

            conn = dbref.getServerNode().getConnection();
        }

        // Selecting a database node opens a tab with neither database nor collection; selecting a
        // collection passes both names.
        appWindow.openCollectionTab(
            appWindow.getTabFolder(),
            conn,
            dbref != null ? dbref.getName() : null,
            collref != null ? collref.getName() : null
        );
    }

    private void runSelected() {
        Object[] datav = getSelectedData();
        if (datav == null) return;
        // Runs only when exactly one item is selected.
        if (datav.length != 1) return;

        ViewPanel view = getSelectedView();
        if (view != null) {
            view.run();
        }
    }

    private void hideFunctions() {
        Object[] datav = getSelectedData();
        if (datav == null) return;
        if (datav.length == 0) return;

        ViewPanel view = getSelectedView();
        if (view != null) {
            // Every selected item must be a FunctionNode; any other type fails the cast.
            List<String> names = Arrays.stream(datav)
                .map(o -> (FunctionNode) o)
                .map(FunctionNode::getName)
                .collect(Collectors.toList());
            view.hideFunctions(names);
        }
    }

    private void renameFunction() {
        Object[] datav = getSelectedData();
        if (datav == null) return;
        if (datav.length != 1) return;

        FunctionNode fnode = (FunctionNode) datav[0];
        String name = fnode.getName();

        String newname = DialogHelper.promptFunctionName(AppWindow.getShell(), name);
        // A null name means the prompt was cancelled.
        if (newname == null) return;

        appWindow.getConnectionServices().getFunctionService().renameFunction(
            fnode.getConnection(),
            fnode.getDatabaseName(),
            name,
            newname,
            DialogHelper.createTaskMonitor(AppWindow.getShell(), "Rename function"),
        (Boolean renames) -> {
            // The tree is updated only when the service reports that the rename took place.
            if (! renames) return;
            appWindow.onFunctionRenamed(
                fnode.getConnection(),
                fnode.getDatabaseName(),
                name,
                newname
            );
        },
        (Throwable error) -> {
            DialogHelper.showError(AppWindow.getShell(), error);
        });
    }

    private void removeFunctions() {
        Object[] datav = getSelectedData();
        if (datav == null) return;
        if (datav.length == 0) return;

        List<FunctionNode> fnnodes = Arrays.stream(datav)
            .map(o -> (FunctionNode) o)
            .collect(Collectors.toList())
            ;

        List<String> names = fnnodes.stream()
            .map(NamedEntity::getName)
            .collect(Collectors.toList())
            ;

        FunctionNode fnode = fnnodes.get(0);
        // The connection and database of the first node's ViewDefNode are used for every name, so
        // all selected functions must share that parent.
        ViewDefNode vdnode = (ViewDefNode) fnode.getParentNode();

        String prompt = DialogHelper.removeFunctionsPrompt(names);

        // Nothing is sent to the service unless the user confirms.
        if (! DialogHelper.confirm(AppWindow.getShell(), prompt)) {
            return;
        }

        appWindow.getConnectionServices().getFunctionService().removeFunctions(
            vdnode.getConnection(),
            vdnode.getDatabaseName(),
            names,
            () -> appWindow.onFunctionsRemoved(
                vdnode.getConnection(),
                vdnode.getDatabaseName(),
                names
            ),
        (Throwable e) -> {
            MessageBoxes.showErrorWithCause(
                AppWindow.getShell(),
                "Remove functions",
                "Failed to remove function(s).",
                e
            );
        });
    }

    private void editUser() {
        Object[] datav = getSelectedData();
        if (datav == null) return;
        if (datav.length != 1) return;

        ShardNode shardnode = (ShardNode) datav[0];

        // Opens the principal dialog with true for the shard's database. The result is reported as
        // an added user.
        PrincipalDialog pdialog = new PrincipalDialog(
            AppWindow.getShell(),
            true,

            appWindow.getConnectionServices().getSecurityService()
        );

        pdialog.setTarget(
            shardnode.getConnection(),
            shardnode.getDatabaseName()
        );

        if (pdialog.open() != Window.OK) return;

        appWindow.onUserAdded(
            shardnode.getConnection(),
            shardnode.getDatabaseName(),
            pdialog.getUser()
        );
    }

    private void editGroup() {
        Object[] datav = getSelectedData();
        if (datav == null) return;
        if (datav.length != 1) return;

        UserNode gnode = (UserNode) datav[0];

        PrincipalDialog pdialog = new PrincipalDialog(
            AppWindow.getShell(),
            false,

            appWindow.getConnectionServices().getSecurityService()
        );

        pdialog.setTarget(
            gnode.getConnection(),
            gnode.getDatabaseName()
        );

        // The dialog receives getAccount().copy() rather than the account held by the node.
        pdialog.setUser(
            gnode.getAccount().copy()
        );

        if (pdialog.open() != Window.OK) return;

        // The node's current name is passed with the edited account, so the update can name the
        // entry it replaces.
        appWindow.onUserUpdated(
            gnode.getConnection(),
            gnode.getDatabaseName(),
            gnode.getName(),
            pdialog.getUser()
        );
    }

    private void dropUsers() {
        Object[] selected = getSelectedData();
        if (selected == null) return;
        if (selected.length == 0) return;

        List<UserNode> nodes = Arrays.stream(selected)
            .map(o -> (UserNode) o)
            .collect(Collectors.toList())
            ;

        List<UserAccount> users = nodes
            .stream()
            .map(UserNode::getAccount)
            .collect(Collectors.toList())
            ;

        String prompt;
        // One user is named in the prompt; with more, only the count is shown, e.g. "Drop 3
        // users?".
        if (users.size() == 1) {
            prompt = "Drop user \"" + users.get(0).getName() + "\"?";
        }
        else {
            prompt = "Drop " + users.size() + " users?";
        }

        if (! MessageBoxes.askYesNo(AppWindow.getShell(), "Drop User", prompt)) {
            return;
        }

        Display display = AppWindow.getShell().getDisplay();

        UserNode firstnode = nodes.get(0);
        ShardNode shardnode = (ShardNode) firstnode.getParentNode();

        // Every selected user is dropped from the first node's shard, so the selection must share
        // one parent. Both callbacks run through display::asyncExec, on the UI thread.
        appWindow.getConnectionServices().getSecurityService().dropUsers(
            shardnode.getConnection(),
            shardnode.getDatabaseName(),
                users,

            (List<UserAccount> remaining) -> appWindow.onUsersDropped(
                shardnode.getConnection(),
                shardnode.getDatabaseName(),
                users.stream().map(UserAccount::getName).collect(Collectors.toList())
            ),

        (List<UserAccount> remaining, UserAccount droppedUser, Throwable error) -> {
            appWindow.onUsersDropped(
                shardnode.getConnection(),
                shardnode.getDatabaseName(),
                users.stream().map(UserAccount::getName).collect(Collectors.toList())
            );

            String username = "";
            // droppedUser may be null, in which case the message shows an empty name.
            if (droppedUser != null) {
                username = droppedUser.getName();
            }

            MessageBoxes.showErrorWithCause(AppWindow.getShell(), "Drop Users", "Failed to drop user \"" + username + "\"", error);
        },
        display::asyncExec
        );
    }

    private void addUser() {
        Object[] selected = getSelectedData();
        if (selected == null) return;
        if (selected.length != 1) return;

        MonitorNode mnode = (MonitorNode) selected[0];

        RoleDialog rdialog = new RoleDialog(
            AppWindow.getShell(),

            appWindow.getConnectionServices().getSecurityService(),

            EditMode.ADD_NEW_2_6
        );

        rdialog.setConnection(
            mnode.getConnection()
        );

        // A new role starts with an empty name in the monitor node's database, with type USER.
        Principal principal = new Principal("", mnode.getDatabaseName());
        principal.setType(PrincipalType.USER);

        rdialog.setRole(principal);

        if (rdialog.open() != Window.OK) return;

        Principal principal2 = rdialog.getRole();

        appWindow.onRoleAdded(
            mnode.getConnection(),
            mnode.getDatabaseName(),
            principal2
        );
    }

    private void editRole() {
        Object[] selected = getSelectedData();
        if (selected == null) return;
        if (selected.length != 1) return;

        RoleNode rnode = (RoleNode) selected[0];

        Principal role = rnode.getPrincipal();

        EditMode editMode;

        // Principals other than USER open read-only.
        if (! role.getType().equals(PrincipalType.USER)) {
            editMode = EditMode.VIEW_2_6;
        }
        else {
            editMode = EditMode.EDIT_2_6;
        }

        RoleDialog rdialog = new RoleDialog(
            AppWindow.getShell(),

            appWindow.getConnectionServices().getSecurityService(),

            editMode
        );

        rdialog.setConnection(
            rnode.getConnection()
        );

        rdialog.setRole(role);

        // In view mode, nothing is reported even when the dialog closes with OK.
        if (rdialog.open() != Window.OK) return;
        else if (editMode == EditMode.VIEW_2_6) return;

        Principal principal2 = rdialog.getRole();

        appWindow.onRoleUpdated(
            rnode.getConnection(),
            rnode.getDatabaseName(),
            principal2
        );
    }

    private void removeRoles() {
        Object[] selected = getSelectedData();
        if (selected == null) return;
        if (selected.length == 0) return;

        List<RoleNode> nodes = Arrays.stream(selected)
            .map(o -> (RoleNode) o)
            .collect(Collectors.toList())
            ;

        List<Principal> roles = nodes
            .stream()
            .map(RoleNode::getPrincipal)
            .collect(Collectors.toList())
            ;

        String prompt;
        if (roles.size() == 1) {
            prompt = "Remove role \"" + roles.get(0).getName() + "\"?";
        }
        else {
            prompt = "Remove " + roles.size() + " roles?";
        }

        if (! MessageBoxes.askYesNo(AppWindow.getShell(), "Remove Roles", prompt)) {
            return;
        }

        Display display = AppWindow.getShell().getDisplay();

        RoleNode firstnode = nodes.get(0);
        MonitorNode mnode = (MonitorNode) firstnode.getParentNode();

        // Every role is removed through the first node's monitor node, so the selection must share
        // one parent. Both callbacks run on the UI thread via asyncExec.
        appWindow.getConnectionServices().getSecurityService().removeRoles(
            mnode.getConnection(),
                roles,

            (List<Principal> removed) -> appWindow.onRolesRemoved(
                mnode.getConnection(),
                mnode.getDatabaseName(),
                removed.stream().map(Principal::getName).collect(Collectors.toList())
            ),

        (List<Principal> remaining, Principal example, Throwable error) -> {
            // On failure, only the names from the remaining list are passed on, not the whole
            // selection.
            appWindow.onRolesRemoved(
                mnode.getConnection(),
                mnode.getDatabaseName(),
                remaining.stream().map(Principal::getName).collect(Collectors.toList())
            );

            String rolename = "";
            // With no example principal, the message shows an empty role name.
            if (example != null) {
                rolename = example.getName();
            }

            MessageBoxes.showErrorWithCause(AppWindow.getShell(), "Remove Roles", "Failed to remove role \"" + rolename + "\"", error);
        },

        display::asyncExec
        );
    }

    // Adds the selected node to its connection's group under the first tree item.
    final void enableNode() {
        Object nodedata = getFirstSelectedData();
        if (! (nodedata instanceof TreeNode)) return;

        TreeNode tnode = (TreeNode) nodedata;
        // The node is marked enabled before the null check, so it stays enabled even when it has
        // no connection node to group under.
        tnode.setEnabled(true);

        // The first top-level item must hold the TreeData root; its groups collect enabled nodes
        // per connection.
        TreeData tdata = (TreeData) treeWidget.getItem(0).getData();
        DatabaseNode dnode = tnode.getConnectionNode();
        if (dnode == null) return;

        TreeGroup dgroup = null;
        // Groups are matched to the connection node with equals; the first match is used.
        for (TreeGroup tgroup : (List<TreeGroup>) tdata.getGroups()) {
            if (tgroup.getConnectionNode().equals(dnode)) {
                dgroup = tgroup;
                break;
            }
        }

        if (dgroup == null) {
            dgroup = new TreeGroup(tdata, dnode);
        }

        dgroup.addNode(tnode);

        // Both the group root and the connection node are refreshed, because the node is shown
        // under each.
        treeViewer.refresh(tdata, true);

        treeViewer.update(tdata, null);

        treeViewer.refresh(dnode, true);

        treeViewer.update(dnode, null);
    }

    // Removes the selected node from its connection's group; an emptied group is dropped.
    final void disableNode() {
        Object nodedata = getFirstSelectedData();
        if (! (nodedata instanceof TreeNode)) return;

        TreeNode tnode = (TreeNode) nodedata;
        tnode.setEnabled(false);

        TreeData tdata = (TreeData) treeWidget.getItem(0).getData();
        DatabaseNode dnode = tnode.getConnectionNode();
        if (dnode == null) return;

        TreeGroup dgroup = null;
        for (TreeGroup tgroup : (List<TreeGroup>) tdata.getGroups()) {
            if (tgroup.getConnectionNode().equals(dnode)) {
                dgroup = tgroup;
                break;
            }
        }

        // A node with no group was never added, so there is nothing to remove or refresh.
        if (dgroup == null) {
            return;
        }

        dgroup.removeNode(tnode);

        // An emptied group is removed so that no connection is listed without nodes.
        if (dgroup.getNodes().isEmpty()) {
            tdata.removeGroup(dgroup);
        }

        treeViewer.refresh(tdata, true);

        treeViewer.update(tdata, null);

        treeViewer.refresh(dnode, true);

        treeViewer.update(dnode, null);
    }

    final void editAlias(boolean edit) {
        // The feature flag check comes first, so nothing happens when aliases are disabled.
        if (! FeatureFlags2.checkEnabled(AppWindow.getShell(), Feature.ITEM_ALIAS)) return;

        Object selected = getFirstSelectedData();
        if (! (selected instanceof TreeNode)) return;

        TreeNode tnode = (TreeNode) selected;

        String tmpl = "%s Alias for %s. Aliases are only saved locally.";

        InputDialog dialog = new AliasDialog(
            this, AppWindow.getShell(), edit ? "Edit Alias" : "Add Alias",
            edit ? String.format(tmpl, "Edit the", tnode.getName()) : String.format(tmpl, "Add an", tnode.getName()),
            tnode
        );

        if (dialog.open() != Window.OK) return;

        // Surrounding whitespace is trimmed from the alias. Notes, by contrast, are stored as
        // entered.
        String alias = dialog.getValue().trim();
        tnode.setAlias(alias);

        refreshItem(tnode);
    }

    final void clearAlias() {
        if (! FeatureFlags2.checkEnabled(AppWindow.getShell(), Feature.ITEM_ALIAS)) return;

        Object selected = getFirstSelectedData();
        if (! (selected instanceof TreeNode)) return;

        TreeNode tnode = (TreeNode) selected;

        tnode.clearAlias();

        refreshItem(tnode);
    }

    private void refreshItem(TreeNode tnode) {
        // Panels are told of the change. For a collection or database, the stale panels for that
        // database are disposed before the tree is refreshed.
        notifyPanelsOfChange(tnode);

        if (tnode instanceof CollectionRef) {
            CollectionRef collref = (CollectionRef) tnode;
            disposeStalePanels(
                tnode.getConnection(), collref.getDatabase().getName()
            );
        }
        else if (tnode instanceof DatabaseRef) {
            DatabaseRef dbref = (DatabaseRef) tnode;
            disposeStalePanels(tnode.getConnection(), dbref.getName());
        }

        treeViewer.refresh(tnode, true);
        treeViewer.update(tnode, null);
        // A full refresh follows the item refresh, so other items that show this alias are redrawn
        // too.
        treeViewer.refresh();
    }

    final void editNote(boolean edit) {
        if (! FeatureFlags2.checkEnabled(AppWindow.getShell(), Feature.ITEM_ANNOTATIONS)) return;

        Object selected = getFirstSelectedData();
        if (! (selected instanceof TreeNode)) return;

        TreeNode tnode = (TreeNode) selected;

        StyledString name = StyledLabels.styledName(tnode.getName(), tnode.getAlias());

        NoteDialog dialog = new NoteDialog(
            AppWindow.getShell(), edit ? "Edit Note" : "Add Note",
            edit ? new StyledString("Edit the Note for ").append(name) : new StyledString("Add a Note for ").append(name),
            tnode.getNote()
        );

        if (dialog.open() != Window.OK) return;

        String note = dialog.getValue();
        tnode.setNote(note);

        treeViewer.refresh(tnode, true);
        treeViewer.update(tnode, null);
    }

    final void clearNote() {
        if (! FeatureFlags2.checkEnabled(AppWindow.getShell(), Feature.ITEM_ANNOTATIONS)) return;

        Object selected = getFirstSelectedData();
        if (! (selected instanceof TreeNode)) return;

        TreeNode tnode = (TreeNode) selected;

        tnode.clearNote();

        treeViewer.refresh(tnode, true);
        treeViewer.update(tnode, null);
    }

    final void noOp() {}

    public SelectionSummary getSelectionModel() {
        return clipboard;
    }

    public Object[] getSelectedData() {
        if (treeWidget.isDisposed())  {
            return null;
        }

        TreeItem[] items = treeWidget.getSelection();

        // Each returned element is the item's data, in selection order; it may be any type or
        // null.
        if (items == null) return null;

        Object[] datav = Arrays.stream(items)
            .map(TreeItem::getData)
            .toArray();

        return datav;
    }

    /**
     * @return A snapshot of the currently selected tree nodes.
     */
    public List<TreeNode> getSelectedNodes() {
        if (treeWidget.isDisposed())  {
            return new ArrayList<>();
        }

        TreeItem[] items = treeWidget.getSelection();

        if (items == null) {
            return new ArrayList<>();
        }

        List<TreeNode> nodes = new ArrayList<>();

        for (TreeItem item : items) {
            Object objData = item.getData();
            if (objData instanceof TreeNode) {
                nodes.add(((TreeNode)objData));
            }
        }

        return nodes;
    }

    private Object getFirstSelectedData() {
        Object[] datav = getSelectedData();
        // An empty selection gives null.
        if (datav.length == 0) return null;
        return datav[0];
    }

    private Object getSingleSelectedData() {
        Object[] datav = getSelectedData();
        // Gives null unless exactly one item is selected.
        if (datav.length != 1) return null;
        return datav[0];
    }

    private boolean allSameConnection(Object[] objects) {
        // Items that are not TreeNodes are ignored, so an empty or non-node selection counts as
        // one connection.
        return Arrays.stream(objects)
            .filter(o -> o instanceof TreeNode)
            .map(o -> (TreeNode) o)
            .map(TreeNode::getConnection)
            .distinct()
            .count() <= 1;
    }

    private boolean noneInSelection(Object[] objects) {
        // Connections are compared by key: true when no selected node shares a connection with
        // anything already in the clipboard, and also on an empty selection.
        Set keys = clipboard.allItems.stream()
            .map(t -> t.getConnection().getKey())
            .collect(Collectors.toSet());

        return Arrays.stream(objects)
            .filter(o -> o instanceof TreeNode)
            .map(o -> (TreeNode) o)
            .map(t -> t.getConnection().getKey())
            .noneMatch(u -> keys.contains(u));
    }

    private boolean allSameParent(Object[] objects) {
        // Only ChildNodes are compared, by database; with none of them the result is true.
        return Arrays.stream(objects)
            .filter(o -> o instanceof ChildNode)
            .map(o -> (ChildNode) o)
            .map(ChildNode::getDatabase)
            .distinct()
            .count() <= 1;
    }

    public Connection2 getConnection(UUID uuid) {
        TreeItem item = findItemByUuid(uuid);

        // A UUID matching no top-level connection gives null.
        if (item != null && item.getData() instanceof DatabaseNode) {
            DatabaseNode dbnode = (DatabaseNode) item.getData();
            return dbnode.getConnection();
        }

        return null;
    }

    private TreeItem findItemByUuid(UUID uuid) {
        Tree oTree = getTree();
        if (SwtUtils.isDisposed(oTree)) return null;

        // Only top-level items are searched, matched on the settings id.
        TreeItem[] items = oTree.getItems();

        for (TreeItem item : items) {
            Object data = item.getData();

            if (! (data instanceof DatabaseNode)) continue;

            DatabaseNode dbnode = (DatabaseNode) data;
            Connection2 conn = dbnode.getConnection();

            if (conn.getSettings().getId().equals(uuid)) {
                return item;
            }
        }

        return null;
    }

    @Override
    public boolean hasState() {
        return true;
    }

    @Override
    public String getStateKey() {
        return "OpenConnectionsTree";
    }

    @Override
    public ComponentState getState() {
        return captureState();
    }

    public final StateMap captureState() {
        StateMap map = new StateMap();
        writeState(map);
        return map;
    }

    public void writeState(StateMap map) {
        // Only top-level DatabaseNode items are saved; the "connectionNodes" and "expanded" keys
        // must match those read back in readState.
        List<StateMap> dbnodes = new ArrayList<StateMap>();

        Tree tree = getTree();
        for (TreeItem titem : tree.getItems()) {
            if (! (titem.getData() instanceof DatabaseNode)) continue;

            DatabaseNode dbnode = (DatabaseNode) titem.getData();
            StateEntry entry = new StateEntry(dbnode.saveState(map));
            entry.put("expanded", titem.getExpanded());
            dbnodes.add(entry.toMap());
        }

        map.put("connectionNodes", dbnodes);
    }

    public void readState(StateMap map) {
        List<StateMap> dbnodes = (List<StateMap>) map.get("connectionNodes");

        // Each saved connection is restored in its own async task, in the order writeState stored
        // them.
        dbnodes.stream()
            .map(StateEntry::new)
            .forEach(entry -> runAsync(() -> {
                ArgumentMap args = new ArgumentMap();
                DatabaseNode dbnode = (DatabaseNode) StatefulComponent.restore(
                    DatabaseNode.class,
                    entry.toMap(),
                    args
                );
                if (dbnode != null) {
                    appWindow.getConnectionServices().getOpenConnections().add(dbnode);

                    // The flag is unboxed without a null check, so every entry must carry
                    // "expanded", as writeState always writes it.
                    if ((Boolean) entry.get("expanded")) {
                        // Expansion is deferred with runLater so that it runs after the restored
                        // node has been added to the open connections.
                        SwtUtils.runLater(
                            getTree(),
                            () -> treeViewer.setExpandedState(dbnode, true)
                        );
                    }

                    UUID uuid = dbnode.getConnection().getUuid();

                    appWindow.getConnectionServices().connect(uuid);
                }

                // The view is refreshed once per entry, including entries whose restore returned
                // null.
                refreshView(true);
            }));
    }
}
