package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.core.OpenItem;
import t3.core.types.OperationKind;
import t3.eldanex.gui.aggregation.AggregationController;
import app.utils.Feature;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.Triple;
import t3.utils.aggregation.model.AggregationSpec;
import t3.utils.components.TreeDataExportStrategy;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import t3.utils.export.source.ConnectionExportSource;
import t3.utils.export.sources.ExportSources;
import t3.utils.export.wizard.model.ConnectionSourceModel;
import t3.utils.export.wizard.model.ExportDataSource;
import t3.utils.export.wizard.model.dialog.ExportSourceDialog;
import t3.utils.export.wizard.model.types.ExportType;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.shell.launch.ShellLaunchOptions;
import t3.utils.tree.BaseTreeMenu;
import t3.utils.tree.BucketNode;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseChildNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.NamedEntity;
import t3.utils.tree.PlaceholderNode;
import t3.utils.tree.ReplicaMemberNode;
import t3.utils.tree.ReplicaSetNode;
import t3.utils.tree.RoleNode;
import t3.utils.tree.SearchNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.ToolNode;
import t3.utils.tree.TreeFolderNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.UserNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.pipeline.PipelineNode;

/**
 * This is the Connection Selection component containing the connection tree.
 */
public final class ConnectionSelection extends BaseTreeMenu implements TreeDataExportStrategy {

    final AppWindow appWindow;

    /**
     * Double-click dispatch. Folders, collections and views go to the tabs only when no earlier
     * branch returns; anything left over, including nodes whose feature flag is off, ends in
     * openConnectionTree at the bottom.
     */
    @Override
    protected void openNode(Object selectedData) {
        if (selectedData == null) return;

        if (selectedData instanceof TreeFolderNode) {
            final TreeFolderNode folderNode = (TreeFolderNode) selectedData;
            if (folderNode.isSpecialFolder()) {
                appWindow.openSpecialFolder(selectedData);
                return;
            }

            // For direct access to SYSTEM.USERS and SYSTEM.ROLES suggest to instead use their
            // respective dedicated tabs.
            if (folderNode.isSystemUsers() && FeatureFlags2.isAvailable(Feature.USERS_TAB)) {
                // Button indexes follow the label array: 0 opens the Users tab, 1 falls through to
                // the normal dispatch below, and 2 or any other value drops the open.
                final int choice = MessageBoxes.openRemembered(AppWindow.getShell(), "User Management",
                        "MongoDB discourages / disallows directly manipulating 'system.users'. Instead, it "
                                + "is highly recommended to use " + FeatureFlags2.getProductName() + "'s dedicated "
                                + "Users Tab to manage your users.",
                        2, "system.users.direct_hotfix",
                        new String[]{"Open Users Tab", "Open directly", IDialogConstants.CANCEL_LABEL},
                        0, 2);
                switch (choice) {
                    case 0:
                        appWindow.openUsersTab(folderNode.getConnection(), folderNode.getDatabaseName(), null);
                        return;
                    case 1:
                        break;
                    case 2:
                    default:
                        return;
                }
            } else if (folderNode.isSystemRoles() && FeatureFlags2.isAvailable(Feature.ROLES_TAB)) {
                // Same choice layout as the system.users prompt: 0 opens the Roles tab, 1 falls
                // through, anything else cancels.
                final int choice = MessageBoxes.openRemembered(AppWindow.getShell(), "Role Management",
                        "MongoDB discourages / disallows directly manipulating 'system.roles'. Instead, it "
                                + "is highly recommended to use " + FeatureFlags2.getProductName() + "'s dedicated "
                                + "Roles Tab to manage your roles.",
                        2, "system.users.direct_hotfix",
                        new String[]{"Open Roles Tab", "Open directly", IDialogConstants.CANCEL_LABEL},
                        0, 2);
                switch (choice) {
                    case 0:
                        appWindow.openRolesTab(folderNode.getConnection(), folderNode.getDatabaseName(), null);
                        return;
                    case 1:
                        break;
                    case 2:
                    default:
                        return;
                }
            }

            // A false result means the preferred action is unavailable or does not apply to
            // folders, so the folder goes on to openConnectionTree.
            if (dispatchByTab(folderNode)) {
                return;
            }
        } else if (selectedData instanceof CollectionRef) {
            final CollectionRef collectionNode = (CollectionRef) selectedData;
            if (dispatchByTab(collectionNode)) {
                return;
            }
        } else if (selectedData instanceof ViewNode) {
            final ViewNode viewNode = (ViewNode) selectedData;
            if (dispatchByTab((TreeNode) viewNode)) {
                return;
            }
        } else if (selectedData instanceof DatabaseRef
                || selectedData instanceof DatabaseNode
                || selectedData instanceof ReplicaMemberNode
                || selectedData instanceof PipelineNode) {
            // These nodes only expand in place; they never open a tab or shell.
            treeViewer.setExpandedState(selectedData, true);
            return;
        } else if (selectedData instanceof ServerNode) {
            appWindow.openServerNode(selectedData);
            return;
        } else if (selectedData instanceof ToolNode) {
            appWindow.openToolNode(selectedData);
            return;
        } else if (selectedData instanceof BucketNode) {
            final BucketNode bucketNode = (BucketNode) selectedData;
            appWindow.openBucket(bucketNode.getBucket());
            return;
        } else if (selectedData instanceof ReplicaSetNode) {
            openConnectionTree(selectedData);
            return;
        } else if (selectedData instanceof SearchNode && FeatureFlags2.isAvailable(Feature.GRIDFS_TAB)) {
            refreshItem(selectedData);
            return;
        } else if (selectedData instanceof FunctionNode) {
            hideFunctions();
            return;
        } else if (selectedData instanceof UserNode && FeatureFlags2.isAvailable(Feature.USERS_TAB)) {
            appWindow.showUsersTab();
            return;
        } else if (selectedData instanceof RoleNode && FeatureFlags2.isAvailable(Feature.ROLES_TAB)) {
            appWindow.showRolesTab();
            return;
        } else if (selectedData instanceof PlaceholderNode) {
            // do nothing
            return;
        }

        openConnectionTree(selectedData);
    }

    /**
     * Returns true only when the node was handed to a tab. The aggregation and SQL actions read
     * the current tree selection rather than the node passed in, so they assume the node is the
     * selection.
     */
    private boolean dispatchByTab(final TreeNode node) {
        switch (t3.utils.store.AppPreferences.getInstance().getDefaultOpenAction()) {
            case INTELLISHELL:
                if (FeatureFlags2.isAvailable(Feature.INTELLISHELL)) {
                    openConnectionTree(node);
                    return true;
                }
                break;
            case AGGREGATION_BUILDER:
                if (FeatureFlags2.isAvailable(Feature.AGGREGATION_EDITOR)) {
                    openAggregationEditor("connectionTree");
                    return true;
                }
                break;
            case SQL:
                if (FeatureFlags2.isAvailable(Feature.SQL_QUERY)) {
                    runSqlText("connectionTree");
                    return true;
                }
                break;
            default:
                // The default action only handles collections and views; folders return false
                // here.
                if (FeatureFlags2.isAvailable(Feature.COLLECTION_TAB)) {
                    if (node instanceof CollectionRef) {
                        openCollection((CollectionRef) node, "connectionTree");
                        return true;
                    }
                    if (node instanceof ViewNode) {
                        openView((ViewNode) node);
                        return true;
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Opens the selected collection
     */
    public void openCollectionAt(String location) {
        // The location is forwarded for collections only; views open without it.
        final Object selectedData = getFirstSelectedData();
        if (selectedData instanceof CollectionRef) {
            openCollection((CollectionRef) selectedData, location);
        } else if (selectedData instanceof ViewNode) {
            openView((ViewNode) selectedData);
        } else {
            MessageBoxes.showInfo(treeControl.getShell(), "Open Collection",
                    "Please select a collection or view in the connection tree in the left-hand pane.");
            treeControl.setFocus();
        }
    }

    private void openCollection(final CollectionRef collectionRef, final String location) {
        // Unavailable collections are ignored silently, with no message to the user.
        if (collectionRef == null || collectionRef.isUnavailable()) {
            return;
        }

        final Connection2 connection = collectionRef.getConnection();
        appWindow.openCollection(connection, collectionRef.getDatabaseName(), collectionRef.getName(), location);
    }

    /**
     * Edits the selected collection
     */
    final void editCollection() {
        // Selections other than a collection are ignored without feedback.
        final Object selectedData = getFirstSelectedData();
        if (selectedData instanceof CollectionRef) {
            final CollectionRef collectionRef = (CollectionRef) selectedData;

            if (collectionRef.isUnavailable()) {
                return;
            }

            final Connection2 connection = collectionRef.getConnection();
            appWindow.editCollection(connection, collectionRef.getDatabaseName(), collectionRef.getName());
        }
    }

    /**
     * Opens the selected view, if a view is selected.
     */
    public void openViewAt() {
        final Object selectedData = getFirstSelectedData();
        if (selectedData instanceof ViewNode) {
            openView((ViewNode) selectedData);
        }
    }

    private void openView(final ViewNode viewNode) {
        if (viewNode == null || viewNode.isUnavailable()) {
            return;
        }
        final Connection2 connection = viewNode.getConnection();
        appWindow.openView(connection, viewNode.getDatabaseName(), viewNode.getViewName());
    }

    /**
     * Edits the selected view.
     */
    final void editView() {
        final Object selectedData = getFirstSelectedData();
        if (selectedData instanceof ViewNode) {
            final ViewNode viewNode = (ViewNode) selectedData;

            if (viewNode.isUnavailable()) {
                return;
            }
            final Connection2 connection = viewNode.getConnection();
            appWindow.editView(connection, viewNode.getDatabaseName(), viewNode.getViewName());
        }
    }

    /**
     * Returns the ((connection,database,collection,) target object of the selected tree
     * node.
     */
    public Triple getSelectedConnectionTarget() {
        // step 1: does current selection represent a distinct (connection,database,collection) ?
        final Triple selectedTarget = selectedTarget();
        // Step 1 excludes views but accepts dataless collections, so a dataless collection still
        // yields a full triple.
        if (selectedTarget != null) {
            // just return it
            return selectedTarget;
        }

        // step 2: does current selection represent a (connection, database) pair?
        final Pair connectionDatabasePair = selectedDatabaseTarget();
        // The collection slot is null for a database-level selection.
        if (connectionDatabasePair != null) {
            // just return it
            return new Triple(
                    (Connection2) connectionDatabasePair.getFirst(),
                    (String) connectionDatabasePair.getSecond(),
                    null);
        }

        // step 3: does current selection represent a connection?
        final Object selectedData = getSingleSelectedData();
        // Any other tree node only contributes its connection; database and collection stay null.
        if (selectedData instanceof TreeNode) {
            final TreeNode treeNode = (TreeNode) selectedData;
            return new Triple(treeNode.getConnection(), null, null);
        }

        // not supported target, selection ignored
        return null;
    }

    // ##########################################################################################
    // export support
    // ##########################################################################################

    /**
     * Returns the connection of the selected export targets together with their
     * (database, collection) pairs.
     */
    public Pair getExportConnectionGroups() {
        // Views count as export targets here, but dataless collections are dropped by toTarget.
        final List<Triple> collectionRefs = collectExportTargets();
        // Grouped by Connection2 equality; within each group the selection order is kept.
        final Map<Connection2, List<Triple>> connectionMap =
                collectionRefs
                        .stream()
                        .collect(Collectors.groupingBy(c -> (Connection2) c.first));

        // only the first selected connection is taken into account
        final Pair connectionListPair =
                collectionRefs.stream()
                        .map(c -> (Connection2) c.first)
                        .distinct().findFirst().map(con -> {
                            List<Pair<String, String>> databaseCollectionPairs =
                                    connectionMap.get(con).stream()
                                            .map(cr -> new Pair<>((String) cr.second, (String) cr.third))
                                            .collect(Collectors.toList());

                            return new Pair<>(con, databaseCollectionPairs);
                        }).orElse(null);
        return connectionListPair;
    }

    private Triple selectedTarget() {
        // A single selection is required; with views disallowed, a selected view yields null here.
        return toTarget(getSingleSelectedData(), false, true);
    }

    private List<Triple> collectExportTargets() {
        final Object[] selectedData = getSelectedData();
        final List<Triple> targets = new ArrayList<>();

        for (Object entry : selectedData) {
            // Entries that map to no target are skipped without a message.
            final Triple target = toTarget(entry, true, false);
            if (target != null) {
                targets.add(target);
            }
        }
        return targets;
    }

    /**
     * Maps a tree entry to (connection, database, name). Collections pass unless dataless and
     * allowDataless is false. Views pass only when allowView is set. Server nodes always pass,
     * with their own database and collection names. Everything else returns null.
     */
    private Triple toTarget(
            Object entry,
            boolean allowView,
            boolean allowDataless) {
        if (entry instanceof CollectionRef) {
            final CollectionRef ref = (CollectionRef) entry;
            if (!ref.isDataless() || allowDataless) {
                return new Triple(ref.getConnection(), ref.getDatabaseName(), ref.getName());
            }
        } else if (allowView && entry instanceof ViewNode) {
            return new Triple(
                    ((NamedEntity) entry).getConnection(),
                    ((NamedEntity) entry).getDatabaseName(),
                    ((NamedEntity) entry).getName());
        } else if (entry instanceof ServerNode) {
            return new Triple(
                    ((ServerNode) entry).getConnection(),
                    ((ServerNode) entry).getDatabaseName(),
                    ((ServerNode) entry).getCollectionName());
        }
        return null;
    }

    private Triple selectedViewTarget() {
        final Object selectedData = getSingleSelectedData();
        if (selectedData instanceof ViewNode) {
            return new Triple(
                    ((ViewNode) selectedData).getConnection(),
                    ((ViewNode) selectedData).getDatabaseName(),
                    ((ViewNode) selectedData).getName());
        }
        return null;
    }

    private Pair selectedDatabaseTarget() {
        final Object selectedData = getSingleSelectedData();
        DatabaseRef databaseRef = null;
        if (selectedData instanceof DatabaseRef) {
            databaseRef = (DatabaseRef) selectedData;
        } else if (selectedData instanceof DatabaseChildNode) {
            // Children of a database resolve to their owning database, so a selection below a
            // database yields its pair.
            databaseRef = ((DatabaseChildNode) selectedData).getDatabase();
        }

        if (databaseRef != null) {
            return new Pair<>(databaseRef.getConnection(), databaseRef.getName());
        }
        return null;
    }

    public void refreshTree() {
        appWindow.refreshConnectionTree();
    }

    /**
     * The first replica set node or unsaved connection aborts the whole export, even if earlier
     * items were valid.
     */
    public void exportSelectedConnections() {
        final List<ConnectionExportSource> connectionExportSources = new ArrayList<>();
        for (TreeItem ti : getSelectedItems()) {
            if (ti.getData() instanceof ReplicaSetNode
                    || ti.getData() instanceof ReplicaMemberNode) {
                MessageBoxes.showError(getParent().getShell(),
                        "Invalid export source",
                        "Exporting replica set members is not possible."
                                + "\n\nPlease export the entire replica set instead. "
                );
                return;
            }

            if (ConnectionRegistry.getInstance().find(connectionInfoOf(ti.getData()).getUuid()) == null) {
                MessageBoxes.showError(getParent().getShell(),
                        "Failed to retrieve connection",
                        "This connection is not saved in the connection manager."
                );
                return;
            }

            final ConnectionExportSource desc = ExportSources.fromTreeData(ti.getData());
            if (desc != null) {
                connectionExportSources.add(desc);
            }
        }

        // When no selected item produced a source, the database export dialog opens instead of the
        // wizard.
        if (connectionExportSources.isEmpty()) {
            exportEntireDatabase();
        } else {
            showExportWizard(connectionExportSources);
        }
    }

    private void exportEntireDatabase() {
        final ConnectionSourceModel cSource = new ConnectionSourceModel();
        final ExportSourceDialog dialog = new ExportSourceDialog(AppWindow.getShell(), cSource, Set.of(OperationKind.EXPORT));
        final int result = dialog.open();
        // A result that is neither OK nor CANCEL means the dialog asked to open an item, which is
        // then shown in the tabs.
        if (result == 0) { // Dialog.OK
            appWindow.runExport(cSource.getSources(), cSource.getExportType(), "T3WizardDialog");
        } else if (result != 1) { // Dialog.CANCEL
            final OpenItemTabs tabs = OpenItemTabs.getInstance();
            tabs.open((OpenItem) dialog.getOpenItem());
        }
    }

    private void showExportWizard(List connectionExportSources) {
        // With this flag on, the wizard is skipped and the export always runs as MONGODUMP.
        if (FeatureFlags.ROBO.isEnabled()) {
            appWindow.runExport(connectionExportSources,
                    ExportType.MONGODUMP,
                    "OpenConnectionsTree");
        } else {
            ExportDataSource
                    dataSource = new ExportDataSource(connectionExportSources);
            final ExportWizardDialog wiz =
                    new ExportWizardDialog(AppWindow.getShell(), dataSource);
            final int result = wiz.open();
            // The export type is read from the data source after the wizard closes, so it reflects
            // the user's choice there.
            if (result == Dialog.OK) {
                appWindow.runExport(connectionExportSources, dataSource.getExportType(), "OpenConnectionsTree");
            }
        }
    }

    /**
     * Returns null, not an empty list, when any selected connection is unsaved; an empty list
     * means nothing convertible was selected. Replica set nodes are not rejected here.
     */
    public List collectSavedExportConnections() {
        final List<ConnectionExportSource> connectionExportSources = new ArrayList<>();
        for (TreeItem ti : getSelectedItems()) {
            if (ConnectionRegistry.getInstance().find(connectionInfoOf(ti.getData()).getUuid()) == null) {
                MessageBoxes.showError(getParent().getShell(),
                        "Failed to retrieve connection",
                        "This connection is not saved in the connection manager."
                );
                return null;
            }

            final ConnectionExportSource desc = ExportSources.fromTreeData(ti.getData());
            if (desc != null) {
                connectionExportSources.add(desc);
            }
        }

        return connectionExportSources;
    }

    /**
     * Creates the list and stores it on first access, so later calls for the same database add to
     * the same list.
     */
    private List getOrCreateCollectionList(String databaseName, HashMap imports) {
        List collectionList = (List) imports.get(databaseName);
        if (collectionList == null) {
            collectionList = new ArrayList<>();
            imports.put(databaseName, collectionList);
        }
        return collectionList;
    }

    private void fillCollectionNames(DatabaseRef databaseRef,
                                     HashMap imports) throws IllegalStateException {
        // All lazy child folders must already be loaded, otherwise the name list would be
        // incomplete.
        if (!databaseRef.isCollectionsLoaded() || !databaseRef.isViewsLoaded()
                || !databaseRef.isFoldersLoaded() || !databaseRef.isFoldersLoaded()) {
            // at least one of the database's lazy children has not been realized/expanded yet
            throw new IllegalStateException("Please refresh or expand database '" + databaseRef.getName() + "'"
                    + " @ " + databaseRef.getServerLabel() + " first\nin order to read in the database's collections.");
        }

        // the children are on the tree, so collect their names under the database name
        imports.remove(databaseRef.getName()); // remove existing
        final List<String> collectionList = new ArrayList<>();
        imports.put(databaseRef.getName(), collectionList);

        // The casts assume each folder holds only its matching node type; any other child fails
        // with ClassCastException in the loop.
        final List<CollectionRef> collectionRefs = (List<CollectionRef>) databaseRef.getCollectionsFolder().getChildren();
        for (CollectionRef collectionRef : collectionRefs) {
            collectionList.add(collectionRef.getName());
        }

        final List<ViewNode> viewNodes = (List<ViewNode>) databaseRef.getViewsFolder().getChildren();
        // Names are appended in a fixed order: collections, views, search nodes, then system
        // folders.
        for (ViewNode viewNode : viewNodes) {
            collectionList.add(viewNode.getName());
        }

        final List<SearchNode> searchNodes = (List<SearchNode>) databaseRef.getSearchFolder().getChildren();
        for (SearchNode searchNode : searchNodes) {
            collectionList.add(searchNode.getName());
        }

        final List<TreeFolderNode> otherFolders = (List<TreeFolderNode>) databaseRef.getSystemFolder().getChildren();
        for (TreeFolderNode otherFolder : otherFolders) {
            collectionList.add(otherFolder.getName());
        }
    }

    public void refreshSelected() {
        final Object selectedData = getFirstSelectedData();
        if (selectedData == null) {
            return;
        }
        refreshItem(selectedData);
    }

    private void refreshItem(final Object selectedData) {
        if (selectedData instanceof CollectionRef) {
            CollectionRef cr = (CollectionRef) selectedData;

            if (cr.isUnavailable()) {
                return;
            }
            Connection2 connection = cr.getConnection();
            // Only GridFS collections react to a refresh; other collections are ignored.
            if (cr.isGridFsCollection()) {
                appWindow.openGridFs(connection, cr.getDatabaseName(), cr.getBucketName());
            }
        } else if (selectedData instanceof SearchNode) {
            SearchNode sn = (SearchNode) selectedData;
            if (sn.isUnavailable()) {
                return;
            }
            // The search node's name is passed as the GridFS bucket name.
            appWindow.openGridFs(sn.getConnection(), sn.getDatabaseName(), sn.getName());
        }
    }

    public void openAggregationEditor(String source) {
        final Object selectedData = getSingleSelectedData();
        // Needs exactly one collection or view; anything else only shows the hint and moves focus
        // back to the tree.
        if (!(selectedData instanceof CollectionRef)
                && !(selectedData instanceof ViewNode)) {
            MessageBoxes.showInfo(treeControl.getShell(), "Aggregation Editor",
                    "Please select a collection or view in the connection tree in the left-hand pane.");
            treeControl.setFocus();
        } else {
            NamedEntity entityRef = (NamedEntity) selectedData;
            if (entityRef.isUnavailable()) {
                return;
            }
            final Connection2 connection = entityRef.getConnection();
            appWindow.openAggregationEditor(appWindow.getTabManager().getActiveFolder(),
                    connection,
                    entityRef.getDatabaseName(),
                    entityRef.getName(),
                    true,
                    source);
        }
    }

    public List getConnectionsFromTree() {
        // Only top-level items are scanned, and only DatabaseNode entries count as connections.
        final TreeItem treeItems[] = getTree().getItems();
        List<Connection2> connections = new ArrayList<>();

        for (TreeItem ti : treeItems) {
            Object data = ti.getData();
            if (data instanceof DatabaseNode) {
                connections.add((((DatabaseNode) data).getConnection()));
            }
        }

        return connections;
    }

    public Connection2 findConnectionById(UUID id) {
        final TreeItem treeItems[] = getTree().getItems();
        List connections = new ArrayList<>();

        for (TreeItem ti : treeItems) {
            Object data = ti.getData();
            if (data instanceof DatabaseNode) {
                final DatabaseNode databaseNode = (DatabaseNode) data;
                // Compared by UUID with Objects.equals, and the first match wins; returns null
                // when no top-level node matches.
                if (Objects.equals(databaseNode.getConnection().getConnectionInfo().getUuid(), id)) {
                    return databaseNode.getConnection();
                }
            }
        }

        return null;
    }

    public void copyQueryToAggregation(AggregationSpec aggregationSpec, String source) {
        AggregationController aggregationController = appWindow.createAggregationEditor(appWindow.getTabManager().getActiveFolder(),
                aggregationSpec.getConnection(),
                aggregationSpec.getDatabaseName(),
                aggregationSpec.getCollectionName(),
                source);

        // A null controller means no editor was created, so there is nothing to load into.
        if (aggregationController == null) {
            return;
        }

        try {
            aggregationController.loadQuery(null, aggregationSpec);
        } catch (Exception e) {
            // A load failure is only logged; the editor that was already created stays open.
            Logger.error(e, "Cannot copy query to Aggregation Editor: ");
        }
    }

    public void openMapReduce() {
        final Object selectedData = getFirstSelectedData();
        final DatabaseRef databaseRef;
        String collectionName = null;

        // Only a collection selection fills in collectionName; a database or pipeline opens
        // Map-Reduce at database level.
        if (selectedData instanceof DatabaseRef) {
            databaseRef = (DatabaseRef) selectedData;
        } else if (selectedData instanceof PipelineNode) {
            // A pipeline node resolves to the database that owns it.
            databaseRef = ((PipelineNode) selectedData).getOwningDatabase();
        } else if (selectedData instanceof CollectionRef) {
            collectionName = ((CollectionRef) selectedData).getName();
            databaseRef = ((CollectionRef) selectedData).getDatabase();
        } else {
            MessageBoxes.showInfo(treeControl.getShell(), "Map-Reduce Tab",
                    "Please select a database or collection in the connection tree in the left-hand pane.");
            treeControl.setFocus();
            return;
        }

        appWindow.openMapReduce(appWindow.getTabManager().getActiveFolder(),
                databaseRef.getConnection(),
                databaseRef.getName(),
                collectionName, null, null, null);
    }

    public void openIntelliShell(ShellLaunchOptions shellOptions, String origin) {
        Object selectedData = getFirstSelectedData();
        // Any non-null selection is passed on; openTreeItem decides what each node type supports.
        if (selectedData == null) {
            MessageBoxes.showInfo(treeControl.getShell(), "IntelliShell",
                    "Please select a server, database, collection, or view in the connection tree in the left-hand pane.");
            treeControl.setFocus();
            return;
        }

        openTreeItem(selectedData, shellOptions, origin);
    }
}
