/*
 * Wraps the inherited bookmark tree for the query panel. The superclass builds the viewer and the
 * filter and reports selection through the callbacks. This class adds the panel's grid layout, an
 * Enter key handler and its own activate behaviour. Activating a query and pressing Enter on a
 * query go to two separate consumers, while activating a folder toggles its expansion. The
 * search-bar and tree-viewer accessors return this same instance.
 */
package t3.eldanex.gui.bookmarks;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.queries.bookmarks.model.BookmarkNode;
import t3.queries.bookmarks.model.QueryNode;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.swt.GridDataBuilder;

/**
 * The saved-queries tree of the query panel: the Query Manager's tree and filter, where a double
 * click or Enter on a query hands it to the panel instead of the Query Manager tab.
 */
public class BookmarksTable extends BookmarkTree {

	/**
	 * Receives the node that activate picks, and activate only passes it QueryNode selections.
	 */
	private final Consumer<Object> onDoubleClick;

	/**
	 * @param tabType       the tab kind whose saved queries are listed
	 * @param tableParent   where the tree goes
	 * @param filterParent  where the filter goes
	 * @param onSelection   told about the first selected node
	 * @param onState       told what is selected
	 * @param onDoubleClick told about a query double-clicked
	 * @param onOpen        told about the query Enter was pressed on
	 */
	public BookmarksTable(ResourceLocation tabType, Composite tableParent, Composite filterParent,
			Consumer<BookmarkNode> onSelection, Consumer<SelectionState> onState, Consumer<Object> onDoubleClick,
			Consumer<Object> onOpen) {
		// The superclass gets null as its first argument and for its last two callbacks, so
		// double-click and Enter are handled here, through onDoubleClick and the key listener
		// below.
		super(null, tableParent, filterParent, onSelection, onState, null, null);
		this.onDoubleClick = onDoubleClick;
		// The panel lays its tree out in a grid, where the tree fills what the panel gives it.
		viewer.getTree().setLayoutData(GridDataBuilder.createFill().grab(true, true).build());
		// Enter only opens when the current selection is a query, and with a folder or nothing
		// selected it does nothing. The selection is read again inside the check, so the node
		// handed on is the one selected when the key arrives.
		viewer.getTree().addListener(SWT.KeyDown, event -> {
			if (event.character == SWT.CR && getSelectedNode() instanceof QueryNode) {
				onOpen.accept(getSelectedNode());
			}
		});
	}

	/**
	 * Handles the activation of a row. A query goes to onDoubleClick, any other node is expanded
	 * or collapsed by flipping its current state, and with nothing selected nothing happens.
	 */
	@Override
	void activate() {
		BookmarkNode node = getSelectedNode();
		if (node instanceof QueryNode) {
			onDoubleClick.accept(node);
		} else if (node != null) {
			viewer.setExpandedState(node, !viewer.getExpandedState(node));
		}
	}

	@Override
	public void reload() {
		super.reload();
	}

	/** The filter, which {@link #focusAndSelect()} focuses. */
	public BookmarksTable getSearchBar() {
		return this;
	}

	/**
	 * Acts only while the filter widget exists. Selecting all of its text lets the next typing
	 * replace the old filter at once.
	 */
	public void focusAndSelect() {
		if (!filterText.isDisposed()) {
			filterText.setFocus();
			filterText.selectAll();
		}
	}

	/**
	 * Returns the superclass's selection as a raw List, so callers cast its elements themselves.
	 */
	public List getSelectedItems() {
		return getSelection();
	}

	/** Takes the selected rows out of the tree (the store is told apart). */
	public void removeSelected() {
		// Removes every selected element from the viewer in one call. With nothing selected, the
		// array is empty and nothing is removed.
		viewer.remove(getSelection().toArray());
	}

	/** A saved query was changed: the tree is read again. */
	public void refreshItem(String id) {
		// Reloads the whole tree, whichever id changed.
		reload();
	}

	/** The queries always show in their folders. */
	public boolean isFolderView() {
		return true;
	}

	public BookmarksTable getTreeViewer() {
		return this;
	}

	/** Expands the folders with the given paths ("" is the top folder). */
	public void expandPaths(List<String> paths) {
		// Each path is resolved by folderFor to a folder node under root and set expanded, and an
		// empty list changes nothing.
		paths.forEach(path -> viewer.setExpandedState(folderFor(root, path), true));
	}
}
