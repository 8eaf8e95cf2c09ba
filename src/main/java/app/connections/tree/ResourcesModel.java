/*
 * Feeds the resources tree viewer. The top level holds the user's own root, then one row per
 * shared folder, then the Quick Share and invitation folders; each node supplies its own children.
 * Every change source posts refresh to the UI thread. Refresh reads the shared folders again,
 * refreshes each top-level folder and redraws the tree.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

import app.sharing.invites.InvitationManager;
import app.utils.FeatureFlags;
import app.utils.connman.ConnectionRegistry;
import t3.eldanex.gui.store.BookmarkStore;
import t3.sharing.ShareTarget;
import t3.sharing.shares.ShareCache;
import t3.sqlnosql.connections.SqlConnectionStore;

/**
 * The content of the My resources tree: the user's own resources, the shared folders they are a
 * member of, their Quick Share requests and folder invitations. It follows the shared folders, the
 * invitations (read once at the start), the saved connections, SQL connections and queries as they change.
 */
class ResourcesModel extends ConnectionCache {

	private final TreeViewer viewer;

	/**
	 * Completed by inputChanged once the viewer has input; whenLoaded hands it out.
	 */
	private final CompletableFuture<Void> loaded = new CompletableFuture<>();

	/**
	 * The last list read from the share cache, compared by identity to tell whether it has
	 * changed.
	 */
	private List<Object> sharedFolders;

	ResourcesModel(TreeViewer viewer) {
		this.viewer = viewer;
		// The order of these adds sets the top-level order. readSharedFolders later inserts shared
		// folders right after the root at index 0.
		folders.add(new SharedRoot());
		folders.add(new QuickShareRequestsFolder());
		folders.add(new SharedFolderInvitesFolder());
		folders.forEach(TreeNode::refresh);
		Runnable changed = () -> {
			if (!viewer.getControl().isDisposed()) {
				// asyncExec runs refresh on the display's thread, so listeners that fire on other
				// threads never touch the viewer directly. The disposed check skips posting for a
				// closed view.
				viewer.getControl().getDisplay().asyncExec(this::refresh);
			}
		};
		ShareCache.INSTANCE.addListener(changed);
		InvitationManager.INSTANCE.addOnQuickShareUpdate(changed);
		InvitationManager.INSTANCE.addOnFolderInvitationsUpdate(changed);
		SqlConnectionStore.getInstance().addListener(changed);
		BookmarkStore.INSTANCE.addListener(changed);
		t3.eldanex.gui.bookmarks.BookmarkSettings.SQL.addListener(changed);
		Consumer<ConnectionRegistry> registryChanged = r -> changed.run();
		ConnectionRegistry.getInstance().addChangeListener(registryChanged);
		// Each listener is removed using the same instance that was added; registryChanged is kept
		// in a variable for this reason.
		viewer.getControl().addDisposeListener(e -> {
			ShareCache.INSTANCE.removeListener(changed);
			InvitationManager.INSTANCE.removeOnQuickShareUpdate(changed);
			InvitationManager.INSTANCE.removeOnFolderInvitationsUpdate(changed);
			SqlConnectionStore.getInstance().removeListener(changed);
			BookmarkStore.INSTANCE.removeListener(changed);
			t3.eldanex.gui.bookmarks.BookmarkSettings.SQL.removeListener(changed);
			ConnectionRegistry.getInstance().removeChangeListener(registryChanged);
		});
		readSharedFolders();
		if (FeatureFlags.TEAM_SHARING.isEnabled()) {
			InvitationManager.INSTANCE.retrieveInvitationsAndNotify();
			InvitationManager.INSTANCE.retrieveQuickSharesAndNotify();
		}
	}

	/** Puts a row per shared folder after the user's own resources, made anew when the folders were read again. */
	private void readSharedFolders() {
		List<Object> read = ShareCache.INSTANCE.getSharedFolders();
		// If this is the same list object as last time, the existing rows are kept as they are.
		if (read == sharedFolders) {
			return;
		}
		sharedFolders = read;
		// The old shared-folder rows are removed before new ones are made, so no folder is listed
		// twice.
		folders.removeIf(ConnectionNode.class::isInstance);
		List<FolderBase> nodes = new ArrayList<>();
		for (Object folder : read) {
			if (folder instanceof ShareTarget target) {
				nodes.add(new ConnectionNode(target, null));
			}
		}
		// Index 1 puts the new rows after the own-resources root. For example, [root, quick
		// shares, invites] with two shared folders a and b becomes [root, a, b, quick shares,
		// invites].
		folders.addAll(1, nodes);
	}

	@Override
	public Object[] getElements(Object input) {
		return folders.toArray();
	}

	@Override
	public Object[] getChildren(Object parent) {
		return parent instanceof TreeNode ? ((TreeNode) parent).getChildren().toArray() : new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof TreeNode ? ((TreeNode) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof TreeNode && ((TreeNode) element).hasChildren();
	}

	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		if (newInput != null) {
			// Completing later on the UI thread means whenLoaded callbacks run after setInput has
			// returned.
			v.getControl().getDisplay().asyncExec(() -> loaded.complete(null));
		}
	}

	@Override
	public Collection<?> getFolders() {
		return folders;
	}

	@Override
	public void expand(Object node) {
		viewer.expandToLevel(node, 1);
	}

	@Override
	public void collapse(Object node) {
		viewer.collapseToLevel(node, 1);
	}

	@Override
	public void expandRecursively() {
		IStructuredSelection selection = viewer.getStructuredSelection();
		selection.forEach(node -> viewer.expandToLevel(node, TreeViewer.ALL_LEVELS));
	}

	@Override
	public void collapseRecursively() {
		IStructuredSelection selection = viewer.getStructuredSelection();
		selection.forEach(node -> viewer.collapseToLevel(node, TreeViewer.ALL_LEVELS));
	}

	@Override
	public void expandAll() {
		viewer.expandAll();
	}

	@Override
	public void collapseAll() {
		viewer.collapseAll();
	}

	/** Reads every folder again, refreshes the tree and tells the listeners with {@code (null, null)}. */
	@Override
	public void refresh() {
		// A posted refresh may run after the viewer is gone, so it stops here in that case.
		if (viewer.getControl().isDisposed()) {
			return;
		}
		// Shared folders are read first so that any new shared-folder rows are also refreshed in
		// the next step.
		readSharedFolders();
		folders.forEach(TreeNode::refresh);
		viewer.refresh();
		notifyListeners(null, null);
	}

	@Override
	public CompletableFuture<Void> whenLoaded() {
		return loaded;
	}
}
