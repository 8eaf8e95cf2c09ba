/*
 * Acts as the JFace content provider of the Connection Manager tree. The viewer asks for elements
 * and children, and rows are built on demand from the registry's folder layout, filtered by the
 * text box and optionally limited to one folder, with shared folders from ShareCache appended at
 * the top level. Registry and share changes post a refresh onto the UI thread, and both listeners
 * are removed when the tree control is disposed. Saved selections and expansions arrive as id
 * strings and become rows through nodeOf, which reuses the cached rows so the viewer recognises
 * them.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.pmw.tinylog.Logger;

import app.connections.tree.ConnectionNodeBase;
import app.connections.tree.ConnectionNode;
import app.connections.tree.ResourceFolder;
import app.connections.tree.TreeNode;
import t3.sharing.ShareTarget;
import t3.sharing.ShareType;
import t3.sharing.shares.ShareCache;
import t3.utils.gui.FilterTextBox;
import t3.utils.gui.icons.IconName;

/**
 * The model of the Connection Manager's tree, read from the {@link ConnectionRegistry}: folder
 * rows ({@link FolderNode}) and connection rows ({@link EntryNode}), kept by id so that the
 * viewer keeps their expanded state across refreshes. The filter text matches connection names
 * and servers, ignoring case; a folder is shown while it, or something in it, matches. The tree
 * follows changes of the registry.
 */
class ConnectionPresenterImpl extends app.connections.tree.ConnectionCache implements BookmarkOwner {

	final ConnectionFilterPane pane;
	final TreeViewer viewer;
	final FilterTextBox filter;
	final ShareType shareType;
	/**
	 * Taken once at construction; all reads and the listener registration go to this instance.
	 */
	private final ConnectionRegistry registry = ConnectionRegistry.getInstance();
	/**
	 * Rows are cached by id and reused while their parent row stays the same, so the viewer sees
	 * the same objects across refreshes; folderNode and entryNode maintain these maps.
	 */
	private final Map<UUID, FolderNode> folderNodes = new HashMap<>();
	private final Map<UUID, EntryNode> entryNodes = new HashMap<>();
	/**
	 * Completed once, after the viewer first gets an input; later completions change nothing.
	 */
	private final CompletableFuture<Void> loaded = new CompletableFuture<>();
	/**
	 * Kept in a field so the very same listener object can be removed on dispose.
	 */
	private final Consumer<ConnectionRegistry> registryListener;
	private boolean showEmptyFolders = true;
	/**
	 * Only labels the debug log of refreshes.
	 */
	private String source = "";
	private UUID folderFilter;
	/**
	 * The list last read from ShareCache, compared by identity to decide whether sharedNodes must
	 * be rebuilt.
	 */
	private List<Object> sharedFolders;
	private List<ConnectionNode> sharedNodes = List.of();

	ConnectionPresenterImpl(ConnectionFilterPane pane, TreeViewer viewer, FilterTextBox filter, ShareType shareType) {
		this.pane = pane;
		this.viewer = viewer;
		this.filter = filter;
		this.shareType = shareType;
		// Registry changes can come from any thread (a connect worker saves the last-connected
		// time), so the refresh is posted to the UI thread; the disposed check keeps it off a dead
		// control.
		this.registryListener = r -> {
			if (!viewer.getControl().isDisposed()) {
				viewer.getControl().getDisplay().asyncExec(this::refresh);
			}
		};
		registry.addChangeListener(registryListener);
		// Share cache changes take the same path as registry changes.
		Runnable sharesListener = () -> registryListener.accept(registry);
		ShareCache.INSTANCE.addListener(sharesListener);
		// Both listeners are dropped with the control, so a closed window is no longer refreshed.
		viewer.getControl().addDisposeListener(e -> {
			registry.removeChangeListener(registryListener);
			ShareCache.INSTANCE.removeListener(sharesListener);
		});
	}

	// ---------------------------------------------------------------- nodes

	/** A folder row. */
	static final class FolderNode extends ResourceFolder {

		private final ConnectionPresenterImpl owner;
		/**
		 * Not final: a reused row is pointed at the latest folder object on every lookup.
		 */
		ConnectionFolder folder;

		FolderNode(ConnectionPresenterImpl owner, TreeNode parent, ConnectionFolder folder) {
			super(parent);
			this.owner = owner;
			this.folder = folder;
		}

		ConnectionFolder getFolder() {
			return folder;
		}

		@Override
		public void refresh() {
			owner.refresh();
		}

		@Override
		public String getName() {
			return folder.getName();
		}

		@Override
		public IconName getIcon() {
			return IconName.LocalFolder;
		}

		@Override
		public boolean hasChildren() {
			// Counts only rows that pass the current filter, so a folder whose content is all
			// filtered out shows no expander.
			return !getChildren().isEmpty();
		}

		@Override
		public Collection getChildren() {
			// Passes itself as parent so the child rows hang under this row.
			return owner.childrenOf(this, folder.getId());
		}

		/** Folders are saved as soon as they are made. */
		@Override
		public Object getSavedState() {
			return folder;
		}
	}

	/** A connection row. */
	static final class EntryNode extends ConnectionNodeBase {

		ConnectionInfo info;

		EntryNode(TreeNode parent, ConnectionInfo info) {
			super(parent);
			this.info = info;
		}

		@Override
		public ConnectionInfo getInfo() {
			return info;
		}

		@Override
		public Object getSavedState() {
			// Looked up again by id, so a connection deleted since the row was made gives null.
			return ConnectionRegistry.getInstance().findConnection(info.getId());
		}
	}

	private FolderNode folderNode(TreeNode parent, ConnectionFolder folder) {
		FolderNode node = folderNodes.get(folder.getId());
		// A folder now reached under another parent row gets a new row; otherwise the cached one
		// is reused.
		if (node == null || node.getParent() != parent) {
			node = new FolderNode(this, parent, folder);
			folderNodes.put(folder.getId(), node);
		}
		// Updated even on reuse, because load replaces the registry's objects with new ones.
		node.folder = folder;
		return node;
	}

	private EntryNode entryNode(TreeNode parent, ConnectionInfo info) {
		EntryNode node = entryNodes.get(info.getId());
		// Same rule as for folders: a connection moved from folder A to folder B gets a new row
		// under B.
		if (node == null || node.getParent() != parent) {
			node = new EntryNode(parent, info);
			entryNodes.put(info.getId(), node);
		}
		node.info = info;
		return node;
	}

	/** The visible rows directly in a folder (null for the top level). */
	List<TreeNode> childrenOf(TreeNode parentNode, UUID folderId) {
		List<TreeNode> result = new ArrayList<>();
		// Folders come before connections because the registry lists folders first.
		for (ConnectionHandle handle : registry.getChildren(folderId)) {
			if (handle instanceof ConnectionFolder) {
				ConnectionFolder folder = (ConnectionFolder) handle;
				if (isVisible(folder)) {
					result.add(folderNode(parentNode, folder));
				}
			} else if (handle.getInfo() != null && matches(handle.getInfo())) {
				result.add(entryNode(parentNode, handle.getInfo()));
			}
		}
		return result;
	}

	private String filterText() {
		// No filter box means an empty filter, which matches everything; the text is lowercased
		// with the root locale on every call.
		return filter == null ? "" : filter.getFilterText().orElse("").toLowerCase(Locale.ROOT);
	}

	private boolean matches(ConnectionInfo info) {
		String text = filterText();
		// Example: the filter prod matches a connection named Prod DB, or one whose server
		// description is prod1:27017.
		return text.isEmpty() || info.getName().toLowerCase(Locale.ROOT).contains(text)
				|| info.getServerDescription().toLowerCase(Locale.ROOT).contains(text);
	}

	/**
	 * A folder is kept when there is no filter, when its own name matches, or when any folder or
	 * connection below it, at any depth, matches. Otherwise showEmptyFolders decides, so with its
	 * default of true every folder stays visible while a filter is set.
	 */
	private boolean isVisible(ConnectionFolder folder) {
		String text = filterText();
		if (text.isEmpty() || folder.getName().toLowerCase(Locale.ROOT).contains(text)) {
			return true;
		}
		for (ConnectionHandle child : registry.getChildren(folder.getId())) {
			if (child instanceof ConnectionFolder ? isVisible((ConnectionFolder) child)
					: child.getInfo() != null && matches(child.getInfo())) {
				return true;
			}
		}
		return showEmptyFolders;
	}

	// ---------------------------------------------------------------- content provider

	@Override
	public Object[] getElements(Object input) {
		// With a folder filter, that folder alone is the single top row; an id that is unknown or
		// not a folder falls back to the whole tree.
		if (folderFilter != null) {
			ConnectionHandle folder = registry.getHandle(folderFilter);
			if (folder instanceof ConnectionFolder) {
				// A null parent makes it a top-level row, the same parent nodeOf uses for a
				// top-level folder.
				return new Object[] { folderNode(null, (ConnectionFolder) folder) };
			}
		}
		List<TreeNode> rows = childrenOf(null, null);
		// Shared folder rows come after the local rows and are not filtered by the text.
		rows.addAll(sharedFolderNodes());
		return rows.toArray();
	}

	/** A row per shared folder the user is a member of (see {@link ShareCache}), made anew when the folders were read again. */
	private List<ConnectionNode> sharedFolderNodes() {
		List<Object> folders = ShareCache.INSTANCE.getSharedFolders();
		// Rows are rebuilt only when ShareCache hands out a different list object, so the same
		// shared rows come back across refreshes and keep their expanded state.
		if (folders != sharedFolders) {
			sharedFolders = folders;
			// Entries that are not share targets get no row.
			sharedNodes = folders.stream().filter(ShareTarget.class::isInstance)
					.map(f -> new ConnectionNode((ShareTarget) f, null)).toList();
		}
		return sharedNodes;
	}

	@Override
	public Object[] getChildren(Object parent) {
		// Elements that are not tree nodes have no children.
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
			// Posted to the UI thread so whenLoaded completes after the viewer has filled itself
			// from the new input; a null input, as when the viewer is cleared, does not complete
			// it.
			v.getControl().getDisplay().asyncExec(() -> loaded.complete(null));
		}
	}

	// ---------------------------------------------------------------- model

	@Override
	public void configure(boolean showEmptyFolders, String source) {
		this.showEmptyFolders = showEmptyFolders;
		// A null source is stored as an empty label.
		this.source = Objects.toString(source, "");
	}

	@Override
	public void refresh() {
		// A refresh posted before the window closed can still arrive after dispose.
		if (viewer.getControl().isDisposed()) {
			return;
		}
		Logger.debug("{0}: refreshing the connection tree", source);
		viewer.refresh();
		// While a filter is set, every match is shown.
		if (!filterText().isEmpty()) {
			viewer.expandAll();
		}
	}

	@Override
	public CompletableFuture<Void> whenLoaded() {
		return loaded;
	}

	@Override
	public int getMatchCount() {
		int count = 0;
		for (ConnectionInfo info : registry.getConnections()) {
			if (matches(info) && inFolderFilter(info)) {
				count++;
			}
		}
		return count;
	}

	private boolean inFolderFilter(ConnectionHandle handle) {
		if (folderFilter == null) {
			return true;
		}
		// Walks up the parents: a connection counts when the filtered folder is its parent or any
		// ancestor. Example: x in B in A with filter A: B is not A, but B's parent is A, so true.
		// A top-level connection (parent null) never counts, and the walk stops at an unknown
		// folder.
		UUID parent = handle.getParentId();
		while (parent != null) {
			if (parent.equals(folderFilter)) {
				return true;
			}
			ConnectionHandle folder = registry.getHandle(parent);
			parent = folder == null ? null : folder.getParentId();
		}
		return false;
	}

	@Override
	public void setFolderFilter(UUID folderId) {
		this.folderFilter = folderId;
		// Refreshes at once so getElements picks up the new top row.
		refresh();
	}

	/** The row of an entry, making the rows of its folders on the way; null when not shown. */
	private TreeNode nodeOf(UUID id) {
		ConnectionHandle handle = registry.getHandle(id);
		// Unknown ids and the root have no row.
		if (handle == null || handle.isRoot()) {
			return null;
		}
		TreeNode parentNode = null;
		// Parents are resolved first, recursively up to the top, so the row gets the same parent
		// row childrenOf gives it and the cached row is reused; if any ancestor is unknown there
		// is no row.
		if (handle.getParentId() != null) {
			parentNode = nodeOf(handle.getParentId());
			if (parentNode == null) {
				return null;
			}
		}
		if (handle instanceof ConnectionFolder) {
			return folderNode(parentNode, (ConnectionFolder) handle);
		}
		return handle.getInfo() == null ? null : entryNode(parentNode, handle.getInfo());
	}

	private List<TreeNode> nodesOf(Set<String> ids) {
		List<TreeNode> nodes = new ArrayList<>();
		// Ids arrive as strings; an unknown id is skipped, and a malformed one is logged at debug
		// level and skipped.
		for (String id : ids) {
			try {
				TreeNode node = nodeOf(UUID.fromString(id));
				if (node != null) {
					nodes.add(node);
				}
			} catch (IllegalArgumentException e) {
				Logger.debug("Not an id: {0}", id);
			}
		}
		return nodes;
	}

	@Override
	public void selectByIds(Set<String> ids) {
		if (viewer.getControl().isDisposed()) {
			return;
		}
		List<TreeNode> nodes = nodesOf(ids);
		for (TreeNode node : nodes) {
			// Each parent is expanded one level first so the rows exist in the viewer; the
			// selection is then set with reveal.
			if (node.getParent() != null) {
				viewer.expandToLevel(node.getParent(), 1);
			}
		}
		viewer.setSelection(new StructuredSelection(nodes), true);
	}

	@Override
	public void setSelectedIds(Set<String> ids) {
		selectByIds(ids);
	}

	@Override
	public void setExpandedIds(Set<String> ids) {
		if (viewer.getControl().isDisposed()) {
			return;
		}
		// Each row's parent is expanded so the row exists, and folder rows are expanded
		// themselves; a connection id only opens its parent.
		for (TreeNode node : nodesOf(ids)) {
			if (node.getParent() != null) {
				viewer.expandToLevel(node.getParent(), 1);
			}
			if (node instanceof FolderNode) {
				viewer.expandToLevel(node, 1);
			}
		}
	}

	@Override
	public void expandDefaults() {
		viewer.expandToLevel(1);
	}

	@Override
	public Collection<?> getFolders() {
		List<TreeNode> nodes = new ArrayList<>();
		// Rows for every registry folder, including folders the filter hides, built through nodeOf
		// so cached rows are reused.
		for (ConnectionFolder folder : registry.getFolders()) {
			TreeNode node = nodeOf(folder.getId());
			if (node != null) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	@Override
	public void expand(Object node) {
		viewer.expandToLevel(node, 1);
	}

	@Override
	public void collapse(Object node) {
		// Collapses the node and every level below it.
		viewer.collapseToLevel(node, AbstractTreeViewer.ALL_LEVELS);
	}

	@Override
	public void expandRecursively() {
		// Works on the current selection; an empty selection does nothing.
		for (Object node : selection()) {
			viewer.expandToLevel(node, AbstractTreeViewer.ALL_LEVELS);
		}
	}

	@Override
	public void collapseRecursively() {
		for (Object node : selection()) {
			viewer.collapseToLevel(node, AbstractTreeViewer.ALL_LEVELS);
		}
	}

	private List<?> selection() {
		IStructuredSelection selection = viewer.getStructuredSelection();
		return selection.toList();
	}

	@Override
	public void expandAll() {
		viewer.expandAll();
	}

	@Override
	public void collapseAll() {
		viewer.collapseAll();
	}
}
