package t3.eldanex.gui;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;

import t3.eldanex.gui.index.IndexChangeEvent;
import t3.eldanex.gui.events.IndexChangeNotifier;
import app.utils.ClipboardHelper;
import app.utils.DefaultingMap;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.state.StatefulComponent;
import app.utils.connman.ConnectionDialog;
import dbdoc.utils.document.DocumentRoot;
import app.utils.gui.dialogs.MessageBoxes;
import app.utils.gui.dialogs.MessageIcon;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.tree.BaseTreeMenu;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.IndexPasteRequest;
import t3.utils.tree.IndexRef;
import t3.utils.tree.NamedEntity;
import t3.utils.tree.SearchNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.TreeFolderNode;
import t3.utils.tree.TreeNode;
import t3.utils.tree.ViewNode;
import t3.utils.tree.folders.AuthNode;
import t3.utils.tree.folders.BucketNode;
import t3.utils.tree.folders.GridFsNode;

/**
 * Convenience wrapper for operations when user has selected a set of things from the connection list
 * and we need to know their type, etc.
 * 
 */
public final class ConnectionSelection extends BaseTreeMenu implements StatefulComponent {

    final AppWindow appWindow;

    private SelectionSummary clipboard = new SelectionSummary();

    /**
     * Similar to getSelectedCollections, this function
     * returns a list of CollectionRef objects for all selected
     * Collection documents.
     *
     * @return list of CollectionRef objects
     */
    List getCopyableDatabases() {
        List list = new ArrayList();
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.EMPTY_LIST;
        }
        // Any mix of item types gives an empty list before the per-item checks run.
        if (!isUniformSelection(selection)) {
            return Collections.EMPTY_LIST;
        }
        for (Object data : selection) {
            // just in case user has selected something other than
            // collections, we quit.
            if (data == null) continue;
            // Exact class match, unlike the instanceof checks in the sibling methods: a subclass
            // of CollectionRef empties the result.
            if (!data.getClass().equals(CollectionRef.class)) {
                return Collections.EMPTY_LIST;
            }
            CollectionRef dbref = (CollectionRef) data;
            // Hidden items are dropped but do not cancel the rest of the selection.
            if (dbref.isHidden()) continue;
            list.add(dbref);
        }
        return list;
    }

    List getCopyableCollections() {
        List list = new ArrayList();
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.EMPTY_LIST;
        }
        if (!isUniformSelection(selection)) {
            return Collections.EMPTY_LIST;
        }
        for (Object cref : selection) {
            // just in case user has selected something other than
            // views, we quit.
            if (!(cref instanceof ViewNode)) {
                return Collections.EMPTY_LIST;
            }
            ViewNode ref = (ViewNode) cref;
            if (ref.isHidden()) continue;
            list.add(ref);
        }
        return list;
    }

    List getCopyableBuckets() {
        List list = new ArrayList();
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.EMPTY_LIST;
        }
        if (!isUniformSelection(selection)) {
            return Collections.EMPTY_LIST;
        }
        for (Object selectedBucket : selection) {
            // just in case user has selected something other than
            // buckets, we quit.
            if (!(selectedBucket instanceof SearchNode)) {
                return Collections.EMPTY_LIST;
            }
            SearchNode elem = (SearchNode) selectedBucket;
            if (elem.isHidden()) continue;
            list.add(elem);
        }
        return list;
    }

    List getCopyableIndexes() {
        List list = new ArrayList();
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.EMPTY_LIST;
        }
        if (!isUniformSelection(selection)) {
            return Collections.EMPTY_LIST;
        }
        for (Object c : selection) {
            // just in case user has selected something other than
            // indexes, we quit.
            if (!(c instanceof ServerNode)) {
                return Collections.EMPTY_LIST;
            }
            ServerNode value = (ServerNode) c;
            if (value.isHidden()) continue;
            list.add(value);
        }
        return list;
    }

    /**
     * This function returns a list of DatabaseRef objects for
     * all selected database documents. If all selected items aren't
     * databases, it returns an empty list.
     *
     * @return a list of DatabaseRef objects
     */
    List getSelectedCollections() {
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return Collections.EMPTY_LIST;
        }
        if (!isUniformSelection(selection)) {
            return Collections.EMPTY_LIST;
        }
        List list = new ArrayList();
        for (Object selectedCollection : selection) {
            // just in case user has selected something other than
            // databases, we quit.
            if (!(selectedCollection instanceof DatabaseRef)) {
                return Collections.EMPTY_LIST;
            }
            list.add(((DatabaseRef) selectedCollection));
        }
        return list;
    }

    /**
     * Groups nodes by their connection and returns one Pair of (connection, nodes) per connection,
     * in the map's iteration order.
     */
    List groupByConnection(Collection collection) {
        Map grouped = new DefaultingMap((Function<app.utils.connman.Connection2, List>) connection -> new ArrayList<>());
        // Every element must be a TreeNode; any other element throws ClassCastException.
        collection.forEach((Consumer<TreeNode>) node -> ((List) grouped.get(node.getConnection())).add(node));
        return (List) grouped.entrySet().stream().map(entry -> new Pair((app.utils.connman.Connection2) ((Map.Entry) entry).getKey(), (List) ((Map.Entry) entry).getValue())).collect(Collectors.toList());
    }

    public void copyCollections() {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }

        // The clipboard is replaced before validation, so a rejected selection still discards
        // whatever was copied before.
        clipboard = new SelectionSummary();
        // This local shadows the parent field; from here on "parent" means the source database,
        // not the control used for the feature check above.
        DatabaseRef parent = null;
        for (Object elem : selection) {
            if (!(elem instanceof CollectionRef)) {
                clipboard.collections.clear();
                return;
            }
            CollectionRef ref = (CollectionRef) elem;
            clipboard.collections.add(ref);
            if (parent == null) {
                parent = ref.getDatabase();
            } else if (parent != ref.getDatabase()) {
                clipboard.collections.clear();
                return;
            }
        }
        // Collections, system collections, views and buckets all pass the key "copy_collections",
        // so they share whatever is stored under that key.
        MessageBoxes.showCheckedOptions(AppWindow.getShell(),
                "Copy Collections",
                "How to copy collections between databases:\n\n" +
                        "Right-click your target database, then choose \"Paste Collections\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);
    }

    public void copyIndexes() {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }

        clipboard = new SelectionSummary();
        for (Object elem : selection) {
            // Any selected item that is not a ServerNode cancels the whole copy and empties the
            // index clipboard.
            if (!(elem instanceof ServerNode)) {
                clipboard.indexes.clear();
                return;
            }
            ServerNode ref = (ServerNode) elem;
            addToIndexClipboard(clipboard,
                    new IndexRef(
                            ref.getConnection(),
                            ref.getDatabaseName(),
                            ref.getCollectionName(),
                            ref.getIndexName()));
            // One INDEX_COPIED event is published for each index in the selection, not one for the
            // whole copy.
            IndexChangeNotifier.getInstance().publish(IndexChangeEvent.INDEX_COPIED);
        }

        AiHelperTelemetry.INSTANCE.logIndexCopy();
        showIndexCopyNotice();
    }

    private void addToIndexClipboard(SelectionSummary clipboard, IndexRef target) {
        // Index names must be unique on the clipboard; a second index with the same name shows a
        // warning and empties the index list.
        if (clipboard.getIndexes()
                .stream()
                .noneMatch(n -> n.getName().equals(target.getName()))) {
            clipboard.getIndexes().add(target);
        } else {
            MessageBoxes.showWarning(
                    AppWindow.getShell(),
                    "Operation not allowed",
                    String.format("You are trying to copy indexes with same name [%s]",
                            target.getName()));
            clipboard.getIndexes().clear();
        }
    }

    private void showIndexCopyNotice() {
        MessageBoxes.showCheckedOptions(
                AppWindow.getShell(),
                "Copy indexes",
                "How to copy indexes between databases:\n\n" +
                        "Right-click your target collection, then choose \"Paste Index\".",
                MessageIcon.INFORMATION.imageID,
                "OpenConnectionsTree::notificationAfterCopyingIndexes",
                new String[]{"OK", "Cancel"},
                0,
                1);
    }

    /**
     * Copies a single index given by its connection, database, collection and index name.
     */
    public void copyIndexFromNames(
            app.utils.connman.Connection2 connection, String databaseName, String collectionName, String index) {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        // The connection must be non-null and connected, and every name must be non-blank; a
        // whitespace-only name counts as blank.
        if (null == connection || !connection.isConnected() ||
                StringUtils.isBlank(databaseName) || StringUtils.isBlank(collectionName) ||
                StringUtils.isBlank(index)) {
            return;
        }
        clipboard = new SelectionSummary();
        addToIndexClipboard(clipboard, new IndexRef(connection, databaseName, collectionName, index));
        AiHelperTelemetry.INSTANCE.logIndexCopy();
        showIndexCopyNotice();
    }

    public void pasteIndexes(app.utils.connman.Connection2 connection,
                             String databaseName,
                             String collectionName,
                             List orderedImmediateChildIndexNameList) {

        // If any argument is missing or the clipboard holds no indexes, the paste silently does
        // nothing and nothing is logged.
        if (CollectionUtils.isNotEmpty(clipboard.getIndexes()) &&
                null != connection &&
                StringUtils.isNotBlank(databaseName) &&
                StringUtils.isNotBlank(collectionName) &&
                null != orderedImmediateChildIndexNameList) {
            AiHelperTelemetry.INSTANCE.logIndexPaste();
            // The clipboard is left as it is after a paste, so the same indexes can be pasted
            // again elsewhere.
            appWindow.submitIndexPaste(clipboard.indexes,
                    new IndexPasteRequest(connection, databaseName, collectionName, orderedImmediateChildIndexNameList));
        }
    }

    public void copySystemCollections() {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }

        clipboard = new SelectionSummary();
        DatabaseRef parent = null;
        for (Object cref : selection) {
            {
                // Any selected item that is not a folder cancels the whole copy.
                if (!(cref instanceof TreeFolderNode)) {
                    clipboard.systemCollections.clear();
                    return;
                }
            }
            TreeFolderNode ref = (TreeFolderNode) cref;
            {
                // Only system folders may be copied; one non-system folder cancels the whole copy.
                if (!ref.isSystemFolder()) {
                    clipboard.systemCollections.clear();
                    return;
                }
            }
            clipboard.systemCollections.add(ref);
            if (parent == null) {
                parent = ref.getDatabase();
            } else if (parent != ref.getDatabase()) {
                clipboard.systemCollections.clear();
                return;
            }
        }
        MessageBoxes.showCheckedOptions(AppWindow.getShell(),
                "Copy System Collections",
                "How to copy collections between databases:\n\n" +
                        "Right-click your target database, then choose \"Paste System Collections\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);
    }

    public void copyViews() {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }

        clipboard = new SelectionSummary();
        DatabaseRef parent = null;
        for (Object elem : selection) {
            if (!(elem instanceof ViewNode)) {
                clipboard.views.clear();
                return;
            }
            ViewNode ref = (ViewNode) elem;
            clipboard.views.add(ref);
            if (parent == null) {
                parent = ref.getDatabase();
            } else if (parent != ref.getDatabase()) {
                // Views from more than one database cancel the copy and leave the view clipboard
                // empty.
                clipboard.views.clear();
                return;
            }
        }
        MessageBoxes.showCheckedOptions(AppWindow.getShell(),
                "Copy Views",
                "How to copy views between databases:\n\n" +
                        "Right-click your target database, then choose \"Paste Views\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);
    }

    public void copyBuckets() {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }

        clipboard = new SelectionSummary();
        DatabaseRef parent = null;
        for (Object ref : selection) {
            if (!(ref instanceof SearchNode)) {
                clipboard.buckets.clear();
                return;
            }
            SearchNode bucket = (SearchNode) ref;
            clipboard.buckets.add(bucket);
            if (parent == null) {
                parent = bucket.getDatabase();
            } else if (parent != bucket.getDatabase()) {
                // Buckets from more than one database cancel the copy and leave the bucket
                // clipboard empty.
                clipboard.buckets.clear();
                return;
            }
        }
        MessageBoxes.showCheckedOptions(AppWindow.getShell(),
                "Copy Buckets",
                "How to copy buckets between databases:\n\n" +
                        "Right-click your target database, then choose \"Paste Buckets\".",
                2,
                "copy_collections",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);
    }

    public void openSelectedView() {
        Object data = getFirstSelectedData();
        if (data instanceof ViewNode) {
            appWindow.openView((ViewNode) data);
        }
    }

    public void openSelectedItem() {
        Object data = getFirstSelectedData();
        if (data instanceof NamedEntity) {
            NamedEntity ref = (NamedEntity) data;
            appWindow.openEntity(ref.getConnection(), ref.getDatabaseName(), ref.getName());
        } else if (data instanceof DatabaseRef || data instanceof AuthNode) {
            appWindow.openSelected();
        }
    }

    public void copyItemNames() {
        Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return;
        }

        // Allowed only if menuStateForFocus().textCopyEnabled is true
        if (!menuStateForFocus().textCopyEnabled) {
            return;
        }

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < selection.length; ++i) {
            if (!(selection[i] instanceof TreeNode)) {
                // A single non-TreeNode item stops the copy, and the system clipboard is left
                // unchanged.
                return;
            }
            if (i > 0) {
                // Names are joined by the platform line separator, e.g. "a" and "b" become "a\nb"
                // on Linux and "a\r\nb" on Windows.
                buffer.append(System.lineSeparator());
            }
            buffer.append(((TreeNode) selection[i]).getName());
        }
        ClipboardHelper.copyToClipboard(buffer.toString());
    }

    final void exportUri() {
        // Export works on exactly one item; zero or several selected items do nothing.
        Object[] selection = getSelectedData();
        if (selection == null || selection.length != 1) {
            return;
        }
        ConnectionDialog dialog = new ConnectionDialog(AppWindow.getShell(), true);
        // The single selected item must be a DatabaseNode; any other type throws
        // ClassCastException here.
        DatabaseNode connector = (DatabaseNode)selection[0];
        dialog.setUri(connector.getConnection().getUri());
        dialog.setProfile(appWindow.getServices().getPreferences());
        dialog.setTitle("Export URI");
        dialog.open();
    }

    public void copyItemAlias() {
        if (!FeatureFlags2.isFeatureAvailable(AppWindow.getShell(), Feature.ITEM_ALIAS)) {
            return;
        }
        Object[] selection = getSelectedData();
        // Only a single selected item has its alias copied.
        if (selection == null || selection.length != 1) {
            return;
        }
        Object data = selection[0];
        if (data instanceof TreeNode) {
            ClipboardHelper.copyToClipboard(((TreeNode) data).getAlias());
        }
    }

    public void copyItemAnnotations() {
        if (!FeatureFlags2.isFeatureAvailable(AppWindow.getShell(), Feature.ITEM_ANNOTATIONS)) {
            return;
        }
        Object[] selection = getSelectedData();
        // Only a single selected item has its annotations copied.
        if (selection == null || selection.length != 1) {
            return;
        }
        Object data = selection[0];
        if (data instanceof TreeNode) {
            ClipboardHelper.copyToClipboard(((TreeNode) data).getAnnotations());
        }
    }

    public void performCopyForSelection() {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        // The action is chosen from the first selected item only, and the first instanceof branch
        // that matches wins, so a subtype must be tested before its supertype.
        Object par = getFirstSelectedData();
        if (par instanceof DatabaseRef) {
            if (menuStateForCollections().copyEnabled) {
                copyCollectionFromNode();
            }
        } else if (par instanceof BucketNode) {
            if (buildIndexMenuState().copyEnabled) {
                copyCollectionsFromNode();
            }
        } else if (par instanceof GridFsNode) {
            if (buildBucketItemMenuState().copyEnabled) {
                copyBucketsFromNode();
            }
        } else if (par instanceof AuthNode) {
            if (buildViewItemMenuState().copyEnabled) {
                copyViewsFromNode();
            }
        } else if (par instanceof TreeFolderNode) {
            if (buildCollectionMenuState().copyEnabled) {
                copySystemCollections();
            }
        } else if (par instanceof CollectionRef) {
            if (menuStateForCollectionNodes().copyEnabled) {
                copyCollections();
            }
        } else if (par instanceof ViewNode) {
            if (buildViewMenuState().copyEnabled) {
                copyViews();
            }
        } else if (par instanceof SearchNode) {
            if (buildBucketMenuState().copyEnabled) {
                copyBuckets();
            }
        } else if (par instanceof ServerNode) {
            if (computeItemState().copyEnabled) {
                copyIndexes();
            }
        }
    }

    public void copyDatabases() {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        List<?> selection = getSelectedNodes();
        clipboard = new SelectionSummary();
        // Non-database nodes are skipped silently rather than cancelling the copy.
        selection.stream()
                .filter(node -> node instanceof DatabaseRef)
                .map(node -> (DatabaseRef) node)
                .forEach(databaseRef -> {
                    if (databaseRef.isEmpty()) {
                        // For an empty database, getChildren is called on the content provider
                        // before the database goes on the clipboard.
                        ConnectionTreeContentProvider provider = (ConnectionTreeContentProvider) getViewer().getContentProvider();
                        provider.getChildren(databaseRef);
                    }
                    clipboard.allItems.add(databaseRef);
                    // dirty is set for every database that is added.
                    clipboard.dirty = true;
                });
        MessageBoxes.showCheckedOptions(AppWindow.getShell(),
                "Copy Databases",
                "How to copy databases between servers:\n\n" +
                        "Right-click your target server, then choose \"Paste Database\".",
                2,
                "CopyDataBasesBetweenServers",
                new String[]{IDialogConstants.OK_LABEL},
                0,
                -1);
    }

    public void copyCollectionFromNode() {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        Object source = getSingleSelectedData();
        if (source instanceof DatabaseRef) {
            DatabaseRef databaseRef = (DatabaseRef) source;
            // A database for which isLoaded() is true returns here, and the clipboard keeps its
            // previous contents.
            if (databaseRef.isLoaded()) {
                return;
            }
            clipboard = new SelectionSummary();
            clipboard.allItems.add((DatabaseRef) source);
            MessageBoxes.showCheckedOptions(AppWindow.getShell(),
                    "Copy Collections",
                    "How to copy collections between databases:\n\n" +
                            "Right-click your target database, then choose \"Paste Collections\".",
                    2,
                    "copy_collections",
                    new String[]{IDialogConstants.OK_LABEL},
                    0,
                    -1);
        }
    }

    public void copyCollectionsFromNode() {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        Object source = getSingleSelectedData();
        if (source instanceof BucketNode) {
            BucketNode nodeRef = (BucketNode) source;
            // The folder must allow copying and have at least one child; otherwise the previous
            // clipboard is kept.
            if (!nodeRef.canCopy()) {
                return;
            }
            if (nodeRef.getChildCount() == 0) {
                return;
            }
            clipboard = new SelectionSummary();
            // The clipboard takes the list returned by getItems() as its collection list.
            clipboard.collections = nodeRef.getItems();
            MessageBoxes.showCheckedOptions(AppWindow.getShell(),
                    "Copy Collections",
                    "How to copy collections between databases:\n\n" +
                            "Right-click your target database, then choose \"Paste Collections\".",
                    2,
                    "copy_collections",
                    new String[]{IDialogConstants.OK_LABEL},
                    0,
                    -1);
        }
    }

    public void copyBucketsFromNode() {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        Object source = getSingleSelectedData();
        if (source instanceof GridFsNode) {
            GridFsNode nodeRef = (GridFsNode) source;
            // The folder must allow copying and have at least one child; otherwise the previous
            // clipboard is kept.
            if (!nodeRef.canCopy()) {
                return;
            }
            if (nodeRef.getChildCount() == 0) {
                return;
            }
            clipboard = new SelectionSummary();
            clipboard.buckets = nodeRef.getItems();
            MessageBoxes.showCheckedOptions(AppWindow.getShell(),
                    "Copy Buckets",
                    "How to copy buckets between databases:\n\n" +
                            "Right-click your target database, then choose \"Paste Buckets\".",
                    2,
                    "copy_collections",
                    new String[]{IDialogConstants.OK_LABEL},
                    0,
                    -1);
        }
    }

    public void copyViewsFromNode() {
        if (!FeatureFlags2.isFeatureEnabled(parent.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        Object source = getSingleSelectedData();
        if (source instanceof AuthNode) {
            AuthNode nodeRef = (AuthNode) source;
            // The folder must allow copying and have at least one child; otherwise the previous
            // clipboard is kept.
            if (!nodeRef.canCopy()) {
                return;
            }
            if (nodeRef.getChildCount() == 0) {
                return;
            }
            clipboard = new SelectionSummary();
            clipboard.views = nodeRef.getItems();
            MessageBoxes.showCheckedOptions(AppWindow.getShell(),
                    "Copy Views",
                    "How to copy views between databases:\n\n" +
                            "Right-click your target database, then choose \"Paste Views\".",
                    2,
                    "copy_collections",
                    new String[]{IDialogConstants.OK_LABEL},
                    0,
                    -1);
        }
    }

    @Deprecated
    public boolean hasCopiedCollections() {
        return !clipboard.collections.isEmpty();
    }

    @Deprecated
    public boolean hasCopiedDatabases() {
        return !clipboard.allItems.isEmpty();
    }

    public void loadCollectionStats() {
        Object[] data = getSelectedData();
        // Stats are refreshed for exactly one selected database or collection; any other selection
        // does nothing.
        if (data == null || data.length != 1) {
            return;
        }
        Object elem = data[0];
        if (elem instanceof DatabaseRef) {
            DatabaseRef db = (DatabaseRef) elem;
            app.utils.connman.Connection2 conn = db.getConnection();
            // A node with no connection is ignored, so no refresh or stats request is made.
            if (conn != null) {
                conn.getDriver().refreshDatabase(db.getName());
            }
        } else if (elem instanceof CollectionRef) {
            CollectionRef cref = (CollectionRef) elem;
            app.utils.connman.Connection2 conn = cref.getConnection();
            if (conn != null) {
                conn.getDriver().refreshCollection(cref.getDatabaseName(), cref.getName());

                // The key joins the parent database name, the database name and the collection
                // name, e.g. "srv1", "shop" and "orders" give "srv1.shop.orders".
                String key = cref.getParentDatabase().getName() + "." + cref.getDatabaseName() + "." + cref.getName();
                if (!AiHelperTelemetry.INSTANCE.isCollectionDataAlreadySent(key)) {
                    // Stats are fetched only once per key, so repeated refreshes of the same
                    // collection do not log its count again.
                    final ListenableFuture<DocumentRoot> futureStats
                            = conn.getDriver().fetchCollectionStats(cref.getDatabaseName(), cref.getName());
                    // Runnable::run runs the listener on whichever thread completes the future, so
                    // this block must stay short and non-blocking.
                    futureStats.addListener(() -> {
                        DocumentRoot stats = null;
                        try {
                            // The listener runs only after the future completes, so the 100 ms
                            // limit is not a real wait; any failure or timeout leaves stats null
                            // and nothing is logged.
                            stats = futureStats.get(100, TimeUnit.MILLISECONDS);
                        } catch (Exception ignore) {
                            // do nothing
                        }
                        if (stats != null) {
                            final Object count = stats.getValueByName("count");
                            if (count instanceof Number) {
                                // Only a numeric "count" is logged; intValue() keeps just the low
                                // 32 bits of a count above Integer.MAX_VALUE.
                                AiHelperTelemetry.INSTANCE.logDocumentCount(cref, ((Number) count).intValue());
                            }
                        }
                    }, Runnable::run);
                }
            }
        }
    }
}
