/*
 * Feeds a JFace tree viewer the hierarchy of connections, databases and their object lists,
 * loading each list lazily the first time the viewer asks for a node's children. getChildren
 * dispatches on node type. A list node that is not yet loaded starts a load through its connection
 * and refreshes itself on the viewer when the load calls back, or at once when the load returns a
 * non-null value. Bit flags fixed at construction and the users, roles and views toggles decide
 * which lists appear, and hasChildren mirrors those choices so expanders match. The remaining
 * public methods search the viewer's top-level items to find, expand or select nodes of one
 * connection.
 */
package t3.utils.tree;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.Feature;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import t3.utils.swt.SwtUtils;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.tree.nodes.BucketListNode;
import t3.utils.tree.nodes.BucketNode;
import t3.utils.tree.nodes.CollectionListNode;
import t3.utils.tree.nodes.FunctionListNode;
import t3.utils.tree.nodes.LoadableNode;
import t3.utils.tree.nodes.RoleListNode;
import t3.utils.tree.nodes.SystemCollectionListNode;
import t3.utils.tree.nodes.UserListNode;
import t3.utils.tree.nodes.ViewListNode;

public class ConnectionTreeContentProvider implements ITreeContentProvider {
    /**
     * Bit values meant to be OR-ed into the flags argument. For example, SHOW_INDEXES |
     * SHOW_FUNCTIONS gives 9, and each check masks out one bit with &.
     */
    public static final int SHOW_INDEXES = 1;
    public static final int SHOW_GRIDFS_BUCKETS = 2;
    public static final int SHOW_SYSTEM_ITEMS = 4;
    public static final int SHOW_FUNCTIONS = 8;
    /**
     * HIDE_CHILDREN makes every DatabaseRef a leaf, in both getChildren and hasChildren.
     */
    public static final int HIDE_CHILDREN = 16;

    private final TreeViewer viewer;
    /**
     * Pending selection in the form "database.item", where empty means nothing to reselect.
     * appendSelectionPath sets it, and the first load callback that finds the item clears it.
     */
    private String selectionPath = "";
    private final int flags;
    /**
     * These toggles are read only by getChildren. Changing them does not refresh the viewer, so
     * the tree shows the change only after a refresh.
     */
    private boolean showUsers;
    private boolean showRoles;
    private boolean showViews;

    public ConnectionTreeContentProvider(TreeViewer viewer) {
        // Zero flags means no indexes, buckets, system items or functions, and database refs keep
        // their children.
        this(viewer, 0);
    }

    public ConnectionTreeContentProvider(TreeViewer viewer, int flags) {
        this.viewer = viewer;
        this.flags = flags;
    }

    /**
     * Replaces the path rather than adding to it, and a null or empty nodeName leaves just the
     * path. Example: path "shop" and nodeName "orders" give "shop.orders", which the load
     * callbacks compare with the database name plus "." plus a child name.
     */
    public void appendSelectionPath(String path, String nodeName) {
        selectionPath = path;
        if (!Strings.isNullOrEmpty(nodeName)) {
            selectionPath = selectionPath + "." + nodeName;
        }
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        final Object[] result;

        // Branches are tested top to bottom and the first matching type wins, so an element that
        // fits several checks takes the earliest branch. Anything unmatched yields an empty array.
        if (parentElement instanceof BaseTab) {
            BaseTab tab = (BaseTab) parentElement;
            result = tab.getItems().toArray();
        } else if (parentElement instanceof FolderNode) {
            FolderNode node = (FolderNode) parentElement;
            result = node.getNodes().toArray();
        } else if (parentElement instanceof Database) {
            Database db = (Database) parentElement;

            // Copies the refs into a new list so that inserting the connection node at index 0
            // below leaves the database's own list unchanged.
            List<TreeNode> children = new ArrayList<>(db.getDatabaseRefs());

            AiHelperTelemetry.INSTANCE.logDatabaseCount(db, children.size());

            ConnectionNode node = db.getConnectionNode();
            if (node != null) {
                // Queues a task on the connection's executeAsync that posts a refresh of the
                // connection node through SwtUtils.runInDisplay, so member nodes that arrive later
                // show up without another expand.
                db.getConnection().executeAsync(() -> {
                    SwtUtils.runInDisplay(viewer, () -> {
                        viewer.refresh(node, true);
                    });
                });
                children.add(0, node);
            }
            result = children.toArray();

        } else if (parentElement instanceof DatabaseRef) {
            List<TreeNode> children = new ArrayList<>();
            // Child lists appear in a fixed order: collections, system collections, buckets,
            // functions, users, roles, views. An empty ref or the HIDE_CHILDREN flag gives none.
            if ((flags & HIDE_CHILDREN) == 0) {
                DatabaseRef db = (DatabaseRef) parentElement;
                if (!db.isEmpty()) {
                    children.add(db.getCollectionsNode());
                    // System collections need both SHOW_SYSTEM_ITEMS and a server that supports
                    // version 3.4. Buckets need both their flag and the GridFS bucket feature.
                    if (db.getConnection().supportsVersion(ServerVersion.of(3, 4)) && (flags & SHOW_SYSTEM_ITEMS) > 0) {
                        children.add(db.getSystemCollectionsNode());
                    }
                    if ((flags & SHOW_GRIDFS_BUCKETS) > 0 && FeatureFlags2.hasFeature(Feature.GRIDFS_BUCKET_MANAGEMENT)) {
                        children.add(db.getBucketsNode());
                    }
                    if ((flags & SHOW_FUNCTIONS) > 0) {
                        children.add(db.getFunctionsNode());
                    }
                    if (showUsers) {
                        children.add(db.getUsersNode());
                    }
                    if (showRoles) {
                        children.add(db.getRolesNode());
                    }
                    if (showViews) {
                        children.add(db.getViewsNode());
                    }
                    // Starts loading the database contents the first time its children are
                    // requested. The list nodes gathered above are still returned, so the tree can
                    // draw them in the meantime.
                    if (!db.isCollectionsLoaded()) {
                        expandCollection(db);
                    }
                }
            }
            result = children.toArray();

        } else if (parentElement instanceof BucketListNode) {
            result = loadBucketChildren((BucketListNode) parentElement);

        } else if (parentElement instanceof SystemCollectionListNode) {
            result = loadSystemCollectionChildren((SystemCollectionListNode) parentElement);

        } else if (parentElement instanceof CollectionListNode) {
            result = loadCollectionChildren((CollectionListNode) parentElement);

        } else if (parentElement instanceof ViewListNode) {
            result = loadViewChildren((ViewListNode) parentElement);

        } else if (parentElement instanceof IndexGroup) {
            result = loadIndexChildren((IndexGroup) parentElement);

        } else if ((flags & SHOW_INDEXES) > 0 && parentElement instanceof CollectionRef) {

            CollectionRef collection = (CollectionRef) parentElement;

            IndexGroup indexGroup = collection.getIndexGroup();

            loadIndexChildren(collection.getIndexGroup());

            if (collection.getOptionalChild().isPresent()) {
                result = new Object[]{
                        indexGroup,
                        collection.getOptionalChild().get()
                };
            } else {
                result = new Object[]{
                        indexGroup
                };
            }

        } else if (parentElement instanceof ConnectionNode) {
            ConnectionNode node = (ConnectionNode) parentElement;
            result = node.getMemberNodes().toArray();

        } else if (parentElement instanceof FunctionListNode) {
            result = loadFunctionChildren((FunctionListNode) parentElement);

        } else if (parentElement instanceof UserListNode) {
            result = loadUserChildren((UserListNode) parentElement);

        } else if (parentElement instanceof RoleListNode) {
            result = loadRoleChildren((RoleListNode) parentElement);

        } else {
            result = new Object[]{};
        }
        return result;
    }

    /**
     * Returns whatever children the node holds now and, if it is not loaded, asks the connection
     * for the database's collection names. A non-null return from loadCollectionNames makes this
     * method invalidate and refresh the node right away. Otherwise the callback does that work
     * when the connection calls it.
     */
    private Object[] loadCollectionChildren(CollectionListNode parentElement) {
        final CollectionListNode node = parentElement;
        Connection2 connection = node.getConnection();
        if (!node.isLoaded()) {
            Logger.debug("CTCP: Loading collection names for " + node.getDatabaseName());
            Object empty = connection.loadCollectionNames(node.getDatabaseName(), false, (error) -> {
                SwtUtils.runInDisplay(viewer, () -> {

                    // Order matters: invalidate first, then log the child count and search for the
                    // pending selection. The refresh comes next, and selecting happens only after
                    // it so the target item exists in the viewer.
                    node.invalidate();

                    AiHelperTelemetry.INSTANCE.logCollectionCount(node.getOwnerDatabaseRef(), node.getChildren().size());

                    CollectionRef selectionTarget = null;
                    if (!selectionPath.isEmpty()) {
                        // The first child whose "database.name" equals selectionPath is picked,
                        // and the path is then cleared so later loads do not reselect it. Example:
                        // database "shop" with child "orders" matches the path "shop.orders".
                        for (CollectionRef collectionNode : node.getChildren()) {
                            if (selectionPath.equals(node.getDatabaseName() + "." + collectionNode.getName())) {
                                Logger.debug("re-selecting previously selected item");
                                selectionPath = "";
                                selectionTarget = collectionNode;
                                break;
                            }
                        }
                    }

                    viewer.refresh(node, true);

                    if (selectionTarget != null) {
                        viewer.setSelection(new StructuredSelection(selectionTarget));
                    }
                });
            }, true);
            if (empty != null) {
                node.invalidate();
                refreshNode(node);
            }
        }
        return node.getChildren().toArray();
    }

    // refreshes the node on the display thread while redrawing of the tree is suspended
    private void refreshNode(Object node) {
        SwtUtils.runInDisplay(viewer, () -> {
            // Redraw is switched off around refresh and update, and the finally block turns it
            // back on even if either call throws. update with a null property list asks the viewer
            // to redo all of the node's labels.
            viewer.getTree().setRedraw(false);
            try {
                viewer.refresh(node, true);
                viewer.update(node, null);
            } finally {
                viewer.getTree().setRedraw(true);
            }
        });
    }

    /**
     * Follows the same load-then-refresh pattern as loadCollectionChildren, using the connection's
     * view-name load. Telemetry and selection matching work the same way.
     */
    private Object[] loadViewChildren(ViewListNode parentElement) {
        final ViewListNode node = parentElement;
        Connection2 connection = node.getConnection();
        if (!node.isLoaded()) {
            Logger.debug("CTCP: Loading view names for " + node.getDatabaseName());
            Object empty = connection.loadViewNames(node.getDatabaseName(), (error) -> {
                SwtUtils.runInDisplay(viewer, () -> {

                    node.invalidate();

                    AiHelperTelemetry.INSTANCE.logCollectionCount(node.getOwnerDatabaseRef(), node.getChildren().size());

                    UserNode selectionTarget = null;
                    if (!selectionPath.isEmpty()) {
                        for (UserNode collectionNode : node.getChildren()) {
                            if (selectionPath.equals(node.getDatabaseName() + "." + collectionNode.getName())) {
                                Logger.debug("re-selecting previously selected item");
                                selectionPath = "";
                                selectionTarget = collectionNode;
                                break;
                            }
                        }
                    }

                    viewer.refresh(node, true);

                    if (selectionTarget != null) {
                        viewer.setSelection(new StructuredSelection(selectionTarget));
                    }
                });
            });
            if (empty != null) {
                node.invalidate();
                refreshNode(node);
            }
        }
        return node.getChildren().toArray();
    }

    /**
     * Follows the same pattern for system collection names and passes true as the trailing
     * argument, as the collection load does.
     */
    private Object[] loadSystemCollectionChildren(SystemCollectionListNode parentElement) {
        final SystemCollectionListNode node = parentElement;
        Connection2 connection = node.getConnection();
        if (!node.isLoaded()) {
            Logger.debug("CTCP: Loading system collection names for " + node.getDatabaseName());
            Object empty = connection.loadSystemCollectionNames(node.getDatabaseName(), (error) -> {
                SwtUtils.runInDisplay(viewer, () -> {

                    node.invalidate();

                    AiHelperTelemetry.INSTANCE.logCollectionCount(node.getOwnerDatabaseRef(), node.getChildren().size());

                    CollectionRef selectionTarget = null;
                    if (!selectionPath.isEmpty()) {
                        for (CollectionRef collectionNode : node.getChildren()) {
                            if (selectionPath.equals(node.getDatabaseName() + "." + collectionNode.getName())) {
                                Logger.debug("re-selecting previously selected item");
                                selectionPath = "";
                                selectionTarget = collectionNode;
                                break;
                            }
                        }
                    }

                    viewer.refresh(node, true);

                    if (selectionTarget != null) {
                        viewer.setSelection(new StructuredSelection(selectionTarget));
                    }
                });
            }, true);
            if (empty != null) {
                node.invalidate();
                refreshNode(node);
            }
        }
        return node.getChildren().toArray();
    }

    /**
     * Follows the same pattern for GridFS bucket names, matching BucketNode children against
     * selectionPath.
     */
    private Object[] loadBucketChildren(BucketListNode parentElement) {
        final BucketListNode node = parentElement;
        Connection2 connection = node.getConnection();
        if (!node.isLoaded()) {
            Logger.debug("CTCP: Loading bucket names for " + node.getDatabaseName());
            Object empty = connection.loadBucketNames(node.getDatabaseName(), (error) -> {
                SwtUtils.runInDisplay(viewer, () -> {

                    node.invalidate();

                    AiHelperTelemetry.INSTANCE.logCollectionCount(node.getOwnerDatabaseRef(), node.getChildren().size());

                    BucketNode selectionTarget = null;
                    if (!selectionPath.isEmpty()) {
                        for (BucketNode collectionNode : node.getChildren()) {
                            if (selectionPath.equals(node.getDatabaseName() + "." + collectionNode.getName())) {
                                Logger.debug("re-selecting previously selected item");
                                selectionPath = "";
                                selectionTarget = collectionNode;
                                break;
                            }
                        }
                    }

                    viewer.refresh(node, true);

                    if (selectionTarget != null) {
                        viewer.setSelection(new StructuredSelection(selectionTarget));
                    }
                });
            });
            if (empty != null) {
                node.invalidate();
                refreshNode(node);
            }
        }
        return node.getChildren().toArray();
    }

    /**
     * Loads a database's contents and then builds its child list nodes through loadChildNodes,
     * handing it refreshNode as its refresh callback. The callback path refreshes the four list
     * nodes and expands the collections node inside one redraw-suspended block. A non-null
     * immediate result instead builds the nodes at once and only expands the collections node.
     */
    private void expandCollection(DatabaseRef dbRef) {
        Connection2 connection = dbRef.getConnection();
        Object future = connection.loadDatabaseContents(dbRef.getName(),
                false,
                error -> {
                    SwtUtils.runInDisplay(viewer, () -> {
                        dbRef.loadChildNodes(this::refreshNode);
                        viewer.getTree().setRedraw(false);
                        try {
                            viewer.refresh(dbRef.getCollectionsNode(), true);
                            viewer.refresh(dbRef.getSystemCollectionsNode(), true);
                            viewer.refresh(dbRef.getFunctionsNode(), true);
                            viewer.refresh(dbRef.getBucketsNode(), true);
                            viewer.setExpandedState(dbRef.getCollectionsNode(), true);
                        } finally {
                            viewer.getTree().setRedraw(true);
                        }
                    });
                });

        if (future != null) {
            dbRef.loadChildNodes(this::refreshNode);
            SwtUtils.runInDisplay(viewer, () -> {
                viewer.getTree().setRedraw(false);
                try {
                    viewer.setExpandedState(dbRef.getCollectionsNode(), true);
                } finally {
                    viewer.getTree().setRedraw(true);
                }
            });
        }
    }

    /**
     * When the collection's indexes are not loaded, asks the connection for index names filtered
     * by the group's index filter. A non-null list is used at once: the group is cleared and one
     * IndexEntryNode is created per item, with the group as its parent. The callback instead
     * re-reads the names with listIndexNames and rebuilds the same way before refreshing. The
     * entries are returned as they stand, so during an unfinished load the previous or an empty
     * list comes back.
     */
    protected Object[] loadIndexChildren(IndexGroup parentElement) {
        Connection2 connection = parentElement.getConnection();
        if (!parentElement.getCollection().isIndexesLoaded()) {
            Logger.debug("Loading index names");
            List<IndexItem> future = connection.loadIndexNames(
                    parentElement.getDatabaseRef().getName(),
                    parentElement.getCollection().getName(),
                    parentElement.getIndexFilter(),
                    (err) -> {
                        SwtUtils.runInDisplay(viewer, () -> {
                            parentElement.clear();
                            List<IndexItem> newList = connection.listIndexNames(
                                    parentElement.getDatabaseRef().getName(),
                                    parentElement.getCollection().getName(),
                                    parentElement.getIndexFilter());
                            if (newList != null) {
                                for (IndexItem value : newList) {
                                    // The created node is not stored in this method; the result is
                                    // read back from the group's entries.
                                    new IndexEntryNode(value, parentElement);
                                }
                            }
                            viewer.refresh(parentElement, true);
                        });
                    });
            if (future != null) {
                parentElement.clear();
                for (IndexItem value : future) {
                    new IndexEntryNode(value, parentElement);
                }
            }
        }
        return parentElement.getEntries().toArray();
    }

    /**
     * Function, user and role lists load through the node's own loadChildren, with refreshNode as
     * the callback. The current children are returned without waiting, and the next two methods
     * follow the same shape.
     */
    private Object[] loadFunctionChildren(FunctionListNode parentElement) {
        if (!parentElement.isLoaded()) {
            Logger.debug("Loading function names for database: " + parentElement.getDatabaseName());
            parentElement.loadChildren(this::refreshNode);
        }
        return parentElement.getChildren().toArray();
    }

    private Object[] loadUserChildren(UserListNode parentElement) {
        if (!parentElement.isLoaded()) {
            Logger.debug("Loading user names for database: " + parentElement.getDatabaseName());
            parentElement.loadChildren(this::refreshNode);
        }
        return parentElement.getChildren().toArray();
    }

    private Object[] loadRoleChildren(RoleListNode parentElement) {
        if (!parentElement.isLoaded()) {
            Logger.debug("Loading role names for database: " + parentElement.getDatabaseName());
            parentElement.loadChildren(this::refreshNode);
        }
        return parentElement.getChildren().toArray();
    }

    /**
     * Only TreeNode elements report a parent, and anything else gets null.
     */
    public Object getParent(Object element) {
        if (element instanceof TreeNode) {
            return ((TreeNode) element).getParent();
        }
        return null;
    }

    /**
     * Mirrors the choices made in getChildren so that expanders match what expanding would show. A
     * LoadableNode answers from the children it currently holds, without starting a load.
     */
    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof BaseTab) {
            return !((BaseTab) element).getItems().isEmpty();

        } else if (element instanceof FolderNode) {
            return !((FolderNode) element).getNodes().isEmpty();

        } else if (element instanceof Database) {
            return !((Database) element).getDatabaseRefs().isEmpty();

        } else if (element instanceof DatabaseRef) {
            if ((flags & HIDE_CHILDREN) > 0)
                return false;

            return !((DatabaseRef) element).isEmpty();

        } else if (element instanceof LoadableNode) {
            return !((LoadableNode) element).getChildren().isEmpty();

        } else {

            // Under SHOW_INDEXES a CollectionRef always shows an expander, because getChildren
            // always returns at least its index group. An IndexGroup shows one only when it has at
            // least one entry.
            if ((flags & SHOW_INDEXES) > 0 && element instanceof CollectionRef) {
                return true;
            }

            if ((flags & SHOW_INDEXES) > 0 && element instanceof IndexGroup) {
                return ((IndexGroup) element).getEntryCount() > 0;
            }

            // Connection nodes always report children, even before any member nodes are known.
            if (element instanceof ConnectionNode) {
                return true;
            }

            return false;
        }
    }

    /**
     * Only a List input produces elements. When the starred-items flag is on and the list is
     * non-empty with a first item that is not a BaseTab, a new BaseTab is inserted at index 0 of
     * the caller's own list. A later call therefore sees that BaseTab and does not add another
     * one. A ClassCastException gives an empty array.
     */
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List) {
            try {
                List list = (List) inputElement;
                if (FeatureFlags.STARRED_ITEMS.isEnabled() && !list.isEmpty() && !(list.get(0) instanceof BaseTab)) {
                    list.add(0, new BaseTab());
                }
                return list.toArray();
            } catch (ClassCastException ex) {
                return new Object[]{};
            }
        }
        return new Object[]{};
    }

    public void dispose() {
        // nothing to dispose
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // nothing to do
    }

    /**
     * Select the named collection, if it exists. If there is no matching
     * collection the selection will be unchanged.
     *
     * @param connection the connection
     * @param require    the collection name to select
     */
    public void selectCollection(Connection2 connection, String require) {
        DatabaseRef bestMatch = null;
        // Scans only the tree's top-level items and compares connections by identity. The break
        // leaves only the inner loop, so if several top-level databases share the connection, the
        // match from the last one is kept.
        for (TreeItem treeItem : viewer.getTree().getItems()) {
            if (treeItem.getData() instanceof Database) {
                // db node
                if (((Database) treeItem.getData()).getConnection() == connection) {
                    // correct tree and db
                    for (DatabaseRef collectionNode : ((Database) treeItem.getData()).getDatabaseRefs()) {
                        if (collectionNode.getName().equals(require)) {
                            bestMatch = collectionNode;
                            break;
                        }
                    }
                }
            }
        }

        if (bestMatch != null) {
            // Passing true asks the viewer to reveal the selected item.
            viewer.setSelection(new StructuredSelection(bestMatch), true);
        }
    }

    /**
     * Expands the node named {@code dbName} of the given connection and
     * selects the first of its child items named {@code require}.
     *
     * @param connection the connection
     * @param dbName     the name of the node to expand
     * @param require    the name of the item to select
     */
    public void revealItem(Connection2 connection, String dbName, String require) {
        NamedEntity bestMatch = null;
        // The label lets a match in any inner loop end the whole search at once.
        treewalk:
        for (TreeItem treeItem : viewer.getTree().getItems()) {
            if (treeItem.getData() instanceof Database) {
                // db node
                if (((Database) treeItem.getData()).getConnection() == connection) {
                    // correct tree and db
                    for (DatabaseRef collectionNode : ((Database) treeItem.getData()).getDatabaseRefs()) {
                        if (collectionNode.getName().equals(dbName)) {
                            // Expands the ref first, then invalidates and refreshes each list node
                            // that is not yet loaded, so those loads start before the name search
                            // below.
                            viewer.setExpandedState(collectionNode, true);
                            if (!collectionNode.isCollectionsLoaded()) {
                                collectionNode.getCollectionsNode().invalidate();
                                viewer.refresh(collectionNode.getCollectionsNode(), true);
                            }
                            if (!collectionNode.isFunctionsLoaded()) {
                                collectionNode.getFunctionsNode().invalidate();
                                viewer.refresh(collectionNode.getFunctionsNode(), true);
                            }
                            if (!collectionNode.isSystemCollectionsLoaded()) {
                                collectionNode.getSystemCollectionsNode().invalidate();
                                viewer.refresh(collectionNode.getSystemCollectionsNode(), true);
                            }
                            // Searches collections, then functions, then users, and the first name
                            // match wins, so a collection shadows a function of the same name.
                            for (CollectionRef ref : collectionNode.getCollections()) {
                                if (ref.getName().equals(require)) {
                                    viewer.setExpandedState(collectionNode.getCollectionsNode(), true);
                                    bestMatch = ref;
                                    break treewalk;
                                }
                            }
                            for (FunctionNode ref : collectionNode.getFunctions()) {
                                if (ref.getName().equals(require)) {
                                    viewer.setExpandedState(collectionNode.getFunctionsNode(), true);
                                    bestMatch = ref;
                                    break treewalk;
                                }
                            }
                            for (UserNode ref : collectionNode.getUsers()) {
                                if (ref.getName().equals(require)) {
                                    viewer.setExpandedState(collectionNode.getSystemCollectionsNode(), true);
                                    bestMatch = ref;
                                    break treewalk;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (bestMatch != null) {
            viewer.setSelection(new StructuredSelection(bestMatch), true);
        }
    }

    /**
     * Returns the first top-level Database whose connection is the very same object as conn, or
     * null.
     */
    public Database findDatabaseNode(Connection2 conn) {
        for (TreeItem treeItem : viewer.getTree().getItems()) {
            if (treeItem.getData() instanceof Database) {
                // db node
                Database db = (Database) treeItem.getData();
                if (db.getConnection() == conn) {
                    return db;
                }
            }
        }
        return null;
    }

    /**
     * Looks only among the refs of the top-level Database nodes that belong to conn and returns
     * the first one with an equal name, or null. A null coll never matches, because equals is
     * called on the ref's name.
     */
    public DatabaseRef findCollectionNode(Connection2 conn, String coll) {
        for (TreeItem treeItem : viewer.getTree().getItems()) {
            if (treeItem.getData() instanceof Database) {
                // db node
                Database db = (Database) treeItem.getData();
                if (db.getConnection() == conn) {
                    for (DatabaseRef ref : db.getDatabaseRefs()) {
                        if (ref.getName().equals(coll)) {
                            return ref;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setShowUsers(boolean b) {
        showUsers = b;
    }

    public void setShowRoles(boolean b) {
        showRoles = b;
    }

    public void setShowViews(boolean b) {
        showViews = b;
    }

    public boolean isShowUsers() {
        return showUsers;
    }

    public boolean isShowRoles() {
        return showRoles;
    }

    public boolean isShowViews() {
        return showViews;
    }
}
