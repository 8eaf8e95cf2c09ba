/*
 * Builds the main window's connection tree: a NodeTreeViewer whose input is the roots list, with
 * one Database node per open connection. A context menu asks the subclass to fill it each time it
 * shows. The constructor stores this object in the Tree's data, so of() can find it again from the
 * control. addConnection and removeConnection change roots, refresh the viewer and tell the state
 * listeners. The selection helpers walk up from tree items to their top-level Database node to
 * find each connection.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.connman.Connection2;

/**
 * Base of the connection tree in the main window: the tree widget, its viewer with the connection
 * tree's content and label providers, and the list of open connections shown in it (one
 * {@link Database} node per connection). Subclasses add the menus and actions.
 */
public abstract class BaseTreeMenu {

	/** What the tree shows below a collection and a database. */
	public static final int TREE_FLAGS = ConnectionTreeContentProvider.SHOW_INDEXES
			| ConnectionTreeContentProvider.SHOW_GRIDFS_BUCKETS | ConnectionTreeContentProvider.SHOW_FUNCTIONS;

	protected final Composite parent;
	protected final NodeTreeViewer treeViewer;
	protected final Tree tree;
	/** Same widget as {@link #tree}. */
	protected final Tree treeControl;
	/** Same widget as {@link #tree}. */
	protected final Tree treeWidget;
	protected final ConnectionTreeContentProvider contentProvider;
	/** The key under which the tree control holds this object (see {@link #of}). */
	private static final String DATA_KEY = BaseTreeMenu.class.getName();

	/**
	 * The viewer's input list itself. Changes made here show only after treeViewer.refresh, which
	 * addConnection and removeConnection call.
	 */
	private final List<Object> roots = new ArrayList<>();
	/**
	 * Copy-on-write, so a listener may add or remove listeners while notifyStateChanged iterates.
	 */
	private final List<Runnable> stateListeners = new CopyOnWriteArrayList<>();

	protected BaseTreeMenu(Composite parent) {
		this.parent = parent;
		treeViewer = new NodeTreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		tree = treeViewer.getTree();
		treeControl = tree;
		treeWidget = tree;
		// GridData is set only when the parent is laid out by a GridLayout, so the tree fills the
		// parent's cell. With any other layout, the layout data is left to the caller.
		if (parent.getLayout() instanceof org.eclipse.swt.layout.GridLayout) {
			tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		contentProvider = new ConnectionTreeContentProvider(treeViewer, TREE_FLAGS);
		contentProvider.setShowViews(true);
		// each database's Users and Roles folders, as the preferences say
		contentProvider.setShowUsers(t3.utils.store.AppPreferences.getInstance().isShowUsersInConnectionTree());
		// The preferences are read once here, so a later change to them does not reach this tree
		// through this code.
		contentProvider.setShowRoles(t3.utils.store.AppPreferences.getInstance().isShowRolesInConnectionTree());
		treeViewer.setContentProvider(contentProvider);
		// The delegating provider gives styled text, and its constructor takes an
		// IStyledLabelProvider, which NodeLabelProvider must implement.
		treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new NodeLabelProvider()));
		treeViewer.setInput(roots);
		// Stored under the class name so that of() can get this object back from the control
		// alone.
		tree.setData(DATA_KEY, this);
		// One context menu for the tree, filled afresh from the selection each time it shows.
		Menu contextMenu = new Menu(tree);
		// The menu is refilled on every SWT.Show, so its items always match the selection at that
		// moment.
		contextMenu.addListener(SWT.Show, e -> populateMenu(contextMenu));
		tree.setMenu(contextMenu);
	}

	/** The tree menu whose tree control this is, or null. */
	public static BaseTreeMenu of(org.eclipse.swt.widgets.Control control) {
		// A null control, or one whose data under the key is not a BaseTreeMenu, gives null.
		Object menu = control == null ? null : control.getData(DATA_KEY);
		return menu instanceof BaseTreeMenu ? (BaseTreeMenu) menu : null;
	}

	/** Fills the tree's context menu for the current selection, just before it shows. */
	protected abstract void populateMenu(Menu menu);

	/** Runs the default action on the selection (double click, Enter): usually opens it. */
	public abstract void performDefault();

	/** Opens the given node, e.g. in a tab. */
	protected abstract void openNode(Object node);

	public Composite getParent() {
		return parent;
	}

	public Tree getTree() {
		return tree;
	}

	public NodeTreeViewer getViewer() {
		return treeViewer;
	}

	public ConnectionTreeContentProvider getContentProvider() {
		return contentProvider;
	}

	/** The selected tree items, in selection order. */
	public TreeItem[] getSelectedItems() {
		// A disposed tree gives an empty array rather than throwing.
		return tree.isDisposed() ? new TreeItem[0] : tree.getSelection();
	}

	/** Whether all non-null elements are of one class; an empty selection counts as uniform. */
	protected boolean isUniformSelection(Object[] selection) {
		// Compares exact classes, so a subclass counts as different. For example, [Collection,
		// null, Collection] is uniform and [Collection, Database] is not.
		Class<?> kind = null;
		for (Object o : selection) {
			if (o == null) {
				continue;
			}
			if (kind == null) {
				kind = o.getClass();
			} else if (kind != o.getClass()) {
				return false;
			}
		}
		return true;
	}

	/** Runs {@code task} later on the tree's display thread, unless the tree is gone by then. */
	protected void runAsync(Runnable task) {
		if (tree.isDisposed()) {
			return;
		}
		// The tree is checked again when the task runs, because it may be disposed between queuing
		// and running.
		tree.getDisplay().asyncExec(() -> {
			if (!tree.isDisposed()) {
				task.run();
			}
		});
	}

	/** Registers a callback told when the tree's saved state (expansion, selection...) changed. */
	public void addStateListener(Runnable listener) {
		stateListeners.add(listener);
	}

	public void removeStateListener(Runnable listener) {
		stateListeners.remove(listener);
	}

	protected void notifyStateChanged() {
		// Listeners run on the caller's thread, in the order they were added.
		for (Runnable listener : stateListeners) {
			listener.run();
		}
	}

	/**
	 * Shows a newly opened connection as a top-level node, expanded to its databases, and selects
	 * it. A connection already shown is only selected.
	 */
	public Database addConnection(Connection2 connection) {
		Database node = findDatabaseNode(connection);
		if (node == null) {
			node = new Database(connection);
			roots.add(node);
			// The refresh comes first, because setExpandedState and setSelection need the viewer
			// to already have an item for the new node.
			treeViewer.refresh();
		}
		treeViewer.setExpandedState(node, true);
		// Passing true reveals the node, scrolling the tree to it.
		treeViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(node), true);
		// Listeners are told even when the connection was already shown, because the selection and
		// expansion may have changed.
		notifyStateChanged();
		return node;
	}

	/** Removes a connection's node from the tree (the connection itself is not closed here). */
	public void removeConnection(Connection2 connection) {
		Database node = findDatabaseNode(connection);
		if (node != null) {
			roots.remove(node);
			// Removal can come during shutdown, so the viewer is refreshed only while the tree
			// exists.
			if (!tree.isDisposed()) {
				treeViewer.refresh();
			}
			notifyStateChanged();
		}
	}

	/** The top-level node of a connection, or null when the connection is not shown. */
	public Database findDatabaseNode(Connection2 connection) {
		for (Object root : roots) {
			// Matches by object identity, so a second Connection2 object for the same server is a
			// different connection.
			if (root instanceof Database && ((Database) root).getConnection() == connection) {
				return (Database) root;
			}
		}
		return null;
	}

	/** The top-level nodes, live: a node added here shows at the next refresh of the tree. */
	public List<Object> getRoots() {
		return roots;
	}

	/** The connection nodes shown, in tree order. */
	public List<Database> getDatabaseNodes() {
		List<Database> result = new ArrayList<>();
		for (Object root : roots) {
			if (root instanceof Database) {
				result.add((Database) root);
			}
		}
		return result;
	}

	/**
	 * The connections of the selected nodes (each node counts for the connection it belongs to),
	 * once each, in selection order.
	 */
	public List<Connection2> getSelectedConnections() {
		List<Connection2> result = new ArrayList<>();
		for (TreeItem item : getSelectedItems()) {
			TreeItem top = item;
			// Walks up to the top-level item, so a selected collection or index counts for its
			// connection.
			while (top.getParentItem() != null) {
				top = top.getParentItem();
			}
			if (top.getData() instanceof Database) {
				Connection2 connection = ((Database) top.getData()).getConnection();
				// Duplicates are dropped, so selecting two collections of one connection lists
				// that connection once.
				if (!result.contains(connection)) {
					result.add(connection);
				}
			}
		}
		return result;
	}

	/** The connections shown in the tree, in tree order. */
	public List<Connection2> getConnections() {
		List<Connection2> result = new ArrayList<>();
		for (Database node : getDatabaseNodes()) {
			result.add(node.getConnection());
		}
		return result;
	}

	/** Whether at least one open connection is shown. */
	public boolean hasActiveConnection() {
		for (Database node : getDatabaseNodes()) {
			// Stops at the first connected node; an empty tree gives false.
			if (node.getConnection().isConnected()) {
				return true;
			}
		}
		return false;
	}
}
