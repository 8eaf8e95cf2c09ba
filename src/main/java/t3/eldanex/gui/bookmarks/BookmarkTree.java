/*
 * Builds and drives the Query Manager tree from BookmarkStore's items. Each reload builds a fresh
 * QueryFolder hierarchy from the stored folder paths and the folders added in this tab, then hands
 * it to BookmarkTreeUpdater. When that update finishes, onUpdateFinished selects the node an edit
 * asked for and tells the listeners. Because every reload creates new node objects, NodeComparer
 * matches folders by path and queries by id, so selection and expansion survive a reload. Folder
 * edits are made by re-saving each query with a new parent folder path, since folders exist only
 * as those paths.
 */
package t3.eldanex.gui.bookmarks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.connections.tree.ResourceFolder;
import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.store.BookmarkStore;
import t3.queries.bookmarks.model.BookmarkNode;
import t3.queries.bookmarks.model.QueryFolder;
import t3.queries.bookmarks.model.QueryNode;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.query.QueryModel;
import t3.utils.swt.GridDataBuilder;

/**
 * The tree of the Query Manager tab: the saved queries of the collection tabs
 * ({@link BookmarkStore}) in their folders, with a filter on the names. Folders are the folder
 * names the queries are saved under; a folder added here stays until the tab is closed, and is
 * kept once a query is saved in it.
 */
class BookmarkTree {

	/**
	 * Name shown for the root folder, which stands for the top level (null folder).
	 */
	private static final String ROOT_NAME = "Collection queries";

	private final BookmarkTab tab;
	private final Consumer<BookmarkNode> selectionListener;
	private final Consumer<SelectionState> stateListener;
	private final Consumer<List> reloadListener;
	/**
	 * Filter box; it is reapplied on every change of its text.
	 */
	final Text filterText;
	final TreeViewer viewer;
	private final BookmarkTreeUpdater updater;

	/** Folder paths added in the tab; they show even while no query is saved in them. */
	private final Set<String> addedFolders = new LinkedHashSet<>();
	/**
	 * The root of the latest reload; it is null until the first reload in the constructor has run.
	 */
	QueryFolder root;
	/** What to select once the next reload has filled the tree. */
	private Object pendingSelection;

	/**
	 * @param treeParent   where the tree goes
	 * @param filterParent where the filter goes (three columns)
	 * @param filter       the filter text to start with, or null
	 * @param onReload     told about the top nodes after each reload
	 */
	BookmarkTree(BookmarkTab tab, Composite treeParent, Composite filterParent, Consumer<BookmarkNode> onSelection,
			Consumer<SelectionState> onState, String filter, Consumer<List> onReload) {
		this.tab = tab;
		this.selectionListener = onSelection;
		this.stateListener = onState;
		this.reloadListener = onReload;

		new Label(filterParent, SWT.NONE).setText("Filter:");
		filterText = new Text(filterParent, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		filterText.setMessage("Query or folder name");
		filterText.setLayoutData(GridDataBuilder.createFill().grab(true, false).span(2, 1).build());
		if (filter != null) {
			filterText.setText(filter);
		}

		viewer = new TreeViewer(treeParent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		viewer.setComparer(new NodeComparer());
		viewer.setContentProvider(new NodeContentProvider());
		viewer.setLabelProvider(new NodeLabelProvider());
		// Folders (category 0) always sort before queries; names compare case-insensitively within
		// each group.
		viewer.setComparator(new ViewerComparator(String.CASE_INSENSITIVE_ORDER) {
			@Override
			public int category(Object element) {
				return element instanceof QueryFolder ? 0 : 1;
			}
		});
		viewer.addSelectionChangedListener(event -> {
			selectionListener.accept(getSelectedNode());
			stateListener.accept(getState());
		});
		viewer.getTree().addMouseListener(new DoubleClickListener(this));
		// The updater is created before the filter listener and the first applyFilter, which need
		// it.
		updater = new BookmarkTreeUpdater(this, viewer, false, true);
		filterText.addModifyListener(event -> applyFilter());
		// applyFilter runs while root is still null, so it only installs the filter; the reload
		// that follows fills the tree.
		applyFilter();
		reload();
	}

	/** Reads the saved queries again and shows them. */
	void reload() {
		QueryFolder newRoot = new QueryFolder(null, ROOT_NAME);
		// Added folders are created first, so they exist even when no stored query uses them.
		addedFolders.forEach(path -> folderFor(newRoot, path));
		BookmarkStore.INSTANCE.getItems().forEach(item -> {
			QueryFolder folder = folderFor(newRoot, item.getParentFolder());
			// Every item of BookmarkStore is cast to QueryModel, so the store must hold only query
			// models.
			folder.add(new QueryNode((QueryModel) item, folder));
		});
		root = newRoot;
		updater.refreshItems(List.of(root));
		updater.finishUpdate();
	}

	/** Team sharing was switched on or off: the tree is shown again. */
	void applySharing(boolean sharingEnabled) {
		reload();
	}

	/** Called after the tree was filled. */
	void refreshTree() {
		viewer.expandToLevel(root, 1);
	}

	/**
	 * Called once an update has finished: selects what was asked for once the tree shows it (else
	 * the root if nothing is selected).
	 */
	void onUpdateFinished() {
		// The pending node is compared through NodeComparer, so a placeholder built with a null
		// folder still finds the real node by id or path.
		if (pendingSelection != null && viewer.testFindItem(pendingSelection) != null) {
			viewer.setSelection(new StructuredSelection(pendingSelection), true);
			pendingSelection = null;
		} else if (viewer.getSelection().isEmpty()) {
			viewer.setSelection(new StructuredSelection(root));
		}
		if (reloadListener != null) {
			reloadListener.accept(List.of(root));
		}
		stateListener.accept(getState());
	}

	/** The selected nodes. */
	List getSelection() {
		return ((IStructuredSelection) viewer.getSelection()).toList();
	}

	/** The first selected node, or null. */
	BookmarkNode getSelectedNode() {
		List selection = getSelection();
		return selection.isEmpty() ? null : (BookmarkNode) selection.get(0);
	}

	void selectFolder(ResourceFolder folder) {
		viewer.setSelection(new StructuredSelection(folder), true);
	}

	/** Double-click: a query is loaded, a folder opened or closed. */
	void activate() {
		BookmarkNode node = getSelectedNode();
		if (node instanceof QueryNode) {
			// Loading goes through the tab's load button, so a double-click does the same as
			// pressing it.
			tab.loadItem.notifyListeners(SWT.Selection, new Event());
		} else if (node != null) {
			viewer.setExpandedState(node, !viewer.getExpandedState(node));
		}
	}

	/** Adds a saved query to the selected folder (or the folder of the selected query). */
	void newQuery() {
		QueryModel query = new QueryModel();
		query.setParentFolder(selectedFolder().getPath());
		if (new BookmarkEditor(viewer.getControl().getShell(), query).open() == Window.OK) {
			// The placeholder node has no folder; NodeComparer matches it by the query's id once
			// the reload shows it.
			pendingSelection = new QueryNode(query, null);
			reload();
		}
	}

	/** Asks for a name and adds a folder to the selected folder. */
	void newFolder() {
		QueryFolder parent = selectedFolder();
		String name = askFolderName("New folder", "", parent);
		if (name != null) {
			QueryFolder folder = new QueryFolder(parent, name);
			// The new folder exists only as an added path until a query is saved in it.
			addedFolders.add(folder.getPath());
			pendingSelection = folder;
			reload();
		}
	}

	/** Edits the selected query in the editor, or renames the selected folder. */
	void editSelected() {
		BookmarkNode node = getSelectedNode();
		if (node instanceof QueryNode) {
			// The editor works on a copy; the tree node keeps the old query until the reload.
			QueryModel query = new QueryModel(((QueryNode) node).getQuery());
			if (new BookmarkEditor(viewer.getControl().getShell(), query).open() == Window.OK) {
				pendingSelection = node;
				reload();
			}
		} else if (node instanceof QueryFolder && !((QueryFolder) node).isRoot()) {
			QueryFolder folder = (QueryFolder) node;
			// The current name is passed so the validator accepts keeping it.
			String name = askFolderName("Rename folder", folder.getName(), folder.getFolder());
			if (name != null && !name.equals(folder.getName())) {
				QueryFolder renamed = new QueryFolder(folder.getFolder(), name);
				// Renaming moves each query to the new path under its old id. The tree is reloaded
				// even after a failed save, so queries already moved show in their new place.
				if (copyFolder(folder, renamed.getPath(), true)) {
					pendingSelection = renamed;
				}
				reload();
			}
		}
	}

	/** Saves a copy of each selected query and folder (with its queries) beside it. */
	void duplicateSelected() {
		Object last = null;
		// topSelected drops nodes inside a selected folder, so a query is not copied twice when
		// its folder is copied too.
		for (Object node : topSelected()) {
			if (node instanceof QueryNode) {
				QueryModel copy = new QueryModel(((QueryNode) node).getQuery());
				copy.setId(UUID.randomUUID().toString());
				// The copy gets a new id, so it is stored beside the original rather than over it.
				copy.setName(uniqueName(copy.getName(), name -> queryExists(copy.getParentFolder(), name)));
				if (!save(copy)) {
					break;
				}
				last = new QueryNode(copy, null);
			} else if (node instanceof QueryFolder) {
				QueryFolder folder = (QueryFolder) node;
				QueryFolder parent = folder.getFolder();
				QueryFolder copy = new QueryFolder(parent,
						uniqueName(folder.getName(), name -> findFolder(parent, name) != null));
				// The copied folder path is recorded before its queries are copied, so even an
				// empty folder shows its copy.
				addedFolders.add(copy.getPath());
				if (!copyFolder(folder, copy.getPath(), false)) {
					break;
				}
				last = copy;
			}
		}
		// Only the last copy made gets selected; copying stops at the first failed save.
		pendingSelection = last;
		reload();
	}

	/** Deletes the selected queries and folders with their queries, once the user agreed. */
	void deleteSelected() {
		List<Object> nodes = topSelected();
		if (nodes.isEmpty() || !MessageBoxes.askYesNo(viewer.getControl().getShell(), "Delete",
				nodes.size() == 1 ? "Delete '" + ((BookmarkNode) nodes.get(0)).getName() + "'?"
						: "Delete the " + nodes.size() + " selected queries and folders?")) {
			return;
		}
		for (Object node : nodes) {
			if (node instanceof QueryNode) {
				BookmarkStore.INSTANCE.remove(((QueryNode) node).getQuery().getId());
			} else if (node instanceof QueryFolder) {
				String path = ((QueryFolder) node).getPath();
				((QueryFolder) node).getQueries().forEach(q -> BookmarkStore.INSTANCE.remove(q.getQuery().getId()));
				addedFolders.removeIf(added -> isInFolder(added, path));
			}
		}
		reload();
	}

	/**
	 * Saves the queries of a folder under another folder path, sub folders kept; {@code move}
	 * moves them, else copies are saved. Returns false when a save failed.
	 */
	private boolean copyFolder(QueryFolder folder, String newPath, boolean move) {
		String path = folder.getPath();
		for (QueryNode node : folder.getQueries()) {
			QueryModel query = new QueryModel(node.getQuery());
			// The folder's own path prefix is swapped for newPath. Example: a query in sub folder
			// Old of folder Work, copied to Home, ends up in sub folder Old of Home.
			query.setParentFolder(newPath + query.getParentFolder().substring(path.length()));
			if (!move) {
				query.setId(UUID.randomUUID().toString());
			}
			if (!save(query)) {
				return false;
			}
		}
		// New paths are collected first and added after the stream ends, so addedFolders is not
		// changed while it is being streamed.
		List<String> added = new ArrayList<>();
		addedFolders.stream().filter(p -> isInFolder(p, path)).forEach(p -> added.add(newPath + p.substring(path.length())));
		if (move) {
			addedFolders.removeIf(p -> isInFolder(p, path));
		}
		addedFolders.addAll(added);
		return true;
	}

	private boolean save(QueryModel query) {
		var result = BookmarkStore.INSTANCE.save(query);
		if (!result.isSaved()) {
			MessageBoxes.showError(viewer.getControl().getShell(), "Save Query",
					"The query could not be saved: " + result.getMessage());
		}
		return result.isSaved();
	}

	private static boolean isInFolder(String path, String folder) {
		// The separator check keeps "Work" from counting as a parent of "Workshop".
		return path != null && (path.equals(folder) || path.startsWith(folder + QueryFolder.SEPARATOR));
	}

	/** The selected nodes without those inside a selected folder. */
	private List<Object> topSelected() {
		List selection = getSelection();
		List<Object> top = new ArrayList<>();
		for (Object node : selection) {
			boolean inside = false;
			// Walks up the parents of each selected node; if any parent is also selected, the node
			// is left out. The root itself is never returned.
			for (QueryFolder f = ((BookmarkNode) node).getFolder(); f != null && !inside; f = f.getFolder()) {
				inside = selection.contains(f);
			}
			if (!inside && !(node instanceof QueryFolder && ((QueryFolder) node).isRoot())) {
				top.add(node);
			}
		}
		return top;
	}

	/** The selected folder, the folder of the selected query, else the root. */
	private QueryFolder selectedFolder() {
		BookmarkNode node = getSelectedNode();
		if (node instanceof QueryFolder) {
			return (QueryFolder) node;
		}
		// With nothing selected, new items go to the root.
		return node == null ? root : node.getFolder();
	}

	private SelectionState getState() {
		List selection = getSelection();
		boolean rootSelected = selection.stream().anyMatch(n -> n instanceof QueryFolder && ((QueryFolder) n).isRoot());
		boolean folderSelected = selection.stream().anyMatch(QueryFolder.class::isInstance);
		// Tells the listeners whether anything, exactly one node, the root or any folder is
		// selected.
		return new SelectionState(!selection.isEmpty(), selection.size() == 1, rootSelected, folderSelected, true);
	}

	/** Asks for a folder name that is not empty, holds no separator and is new in the parent. */
	private String askFolderName(String title, String name, QueryFolder parent) {
		InputDialog dialog = new InputDialog(viewer.getControl().getShell(), title, "Folder name:", name, text -> {
			if (StringUtils.isBlank(text)) {
				return "Please enter a name";
			}
			// The separator check uses the untrimmed text, but the duplicate check trims it;
			// findFolder only looks at direct children and compares names case-sensitively.
			if (text.contains(QueryFolder.SEPARATOR)) {
				return "The name cannot contain '" + QueryFolder.SEPARATOR + "'";
			}
			return !text.equals(name) && findFolder(parent, text.trim()) != null ? "A folder of that name exists" : null;
		});
		return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
	}

	private static QueryFolder findFolder(QueryFolder parent, String name) {
		for (Object child : parent.getChildren()) {
			if (child instanceof QueryFolder && ((QueryFolder) child).getName().equals(name)) {
				return (QueryFolder) child;
			}
		}
		return null;
	}

	private static boolean queryExists(String folder, String name) {
		// StringUtils.equals matches two null folders, so top-level queries are compared with each
		// other.
		return BookmarkStore.INSTANCE.getItems().stream()
				.anyMatch(item -> StringUtils.equals(item.getParentFolder(), folder) && name.equals(item.getName()));
	}

	/** "name (copy)", then "name (copy 2)"... whichever is not taken. */
	private static String uniqueName(String name, java.util.function.Predicate<String> taken) {
		// Example: "Report" becomes "Report (copy)", then "Report (copy 2)", "Report (copy 3)" and
		// so on while the name is taken.
		String candidate = name + " (copy)";
		for (int i = 2; taken.test(candidate); i++) {
			candidate = name + " (copy " + i + ")";
		}
		return candidate;
	}

	static QueryFolder folderFor(QueryFolder root, String path) {
		QueryFolder folder = root;
		// A null or blank path stays at the root; otherwise folder(name) is called for each path
		// segment in turn, from the root down.
		if (StringUtils.isNotBlank(path)) {
			for (String name : path.split(QueryFolder.SEPARATOR)) {
				folder = folder.folder(name);
			}
		}
		return folder;
	}

	private void applyFilter() {
		// The text is lower-cased here, and NameFilter lower-cases the names, so matching ignores
		// case.
		String text = filterText.getText().trim().toLowerCase(Locale.ROOT);
		viewer.setFilters(text.isEmpty() ? new ViewerFilter[0] : new ViewerFilter[] { new NameFilter(text) });
		// The filter is reapplied through the updater only once a tree exists.
		if (root != null) {
			updater.finishUpdate();
		}
	}

	/** Keeps the nodes whose name, or the name of a node inside, holds the text. */
	private static final class NameFilter extends ViewerFilter {

		private final String text;

		NameFilter(String text) {
			this.text = text;
		}

		@Override
		public boolean select(Viewer viewer, Object parent, Object element) {
			// A query must match by its own name. A folder is kept when it matches or when any
			// node below it matches, checked recursively; a matching folder still hides its
			// non-matching children.
			String name = ((BookmarkNode) element).getName();
			if (name != null && name.toLowerCase(Locale.ROOT).contains(text)) {
				return true;
			}
			return element instanceof QueryFolder
					&& ((QueryFolder) element).getChildren().stream().anyMatch(child -> select(viewer, element, child));
		}
	}

	/** Folders are the same by path, queries by id, across reloads. */
	private static final class NodeComparer implements IElementComparer {

		@Override
		public boolean equals(Object a, Object b) {
			return key(a).equals(key(b));
		}

		@Override
		public int hashCode(Object element) {
			return key(element).hashCode();
		}

		/**
		 * Any other element, such as the input list, is compared as itself.
		 */
		private static Object key(Object element) {
			if (element instanceof QueryFolder) {
				return "folder:" + ((QueryFolder) element).getPath();
			}
			if (element instanceof QueryNode) {
				return "query:" + ((QueryNode) element).getQuery().getId();
			}
			return element;
		}
	}

	private static final class NodeContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			// The input is the list passed to refreshItems, which holds only the root.
			return ((List) input).toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			return parent instanceof QueryFolder ? ((QueryFolder) parent).getChildren().toArray() : new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return ((BookmarkNode) element).getFolder();
		}

		@Override
		public boolean hasChildren(Object element) {
			return element instanceof QueryFolder && ((QueryFolder) element).hasChildren();
		}
	}

	private static final class NodeLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			return ((BookmarkNode) element).getName();
		}

		@Override
		public Image getImage(Object element) {
			return IconFactory.get(element instanceof QueryFolder ? IconName.NewBookmarkFolder : IconName.NewQueryIcon);
		}
	}
}
