/*
 * Builds the saved-queries rows from the bookmark store and the SQL tab's bookmark settings, read
 * again on every load and whenever the title is asked for. A query without a parent folder gets
 * its own row; a query with one goes under a folder row made once per folder name.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.bookmarks.BookmarkSettings;
import t3.eldanex.gui.store.BookmarkStore;
import t3.utils.gui.icons.IconName;
import t3.utils.query.QueryModel;

/**
 * The saved queries of the user: one row per query, the queries of a folder under a folder row; the
 * SQL tab's queries after the collection queries.
 */
public class SavedQueriesFolder extends ResourceFolder implements Visitable {

	public SavedQueriesFolder(ResourceFolder parent) {
		super(parent);
	}

	@Override
	protected List loadItems() {
		List<TreeNode> items = new ArrayList<>();
		// Folder rows by name, kept in the order they were first used.
		Map<String, SavedQueryNode> folders = new LinkedHashMap<>();
		for (BookmarkItem item : items()) {
			if (item instanceof t3.eldanex.gui.sqltab.SqlQuery sqlQuery) {
				items.add(new SavedQueryNode(this, sqlQuery));
			}
			if (!(item instanceof QueryModel query)) {
				continue;
			}
			String folder = query.getParentFolder();
			if (folder == null || folder.isBlank()) {
				items.add(new SavedQueryNode(this, query));
			} else {
				// The folder row is added to items at the place of its first query. For example, A
				// (no folder), B in x, C in x and D give the rows A, x (holding B and C), D.
				folders.computeIfAbsent(folder, f -> {
					SavedQueryNode node = new SavedQueryNode(this, f);
					items.add(node);
					return node;
				}).add(new SavedQueryNode(null, query));
			}
		}
		return items;
	}

	@Override
	public String getName() {
		// The count includes every item read, queries inside folders too, so it can be larger than
		// the number of rows shown.
		return "Saved queries (" + items().size() + ")";
	}

	/** The collection tabs' queries, then the SQL tab's. */
	private static List<BookmarkItem> items() {
		List<BookmarkItem> items = new ArrayList<>(BookmarkStore.INSTANCE.getItems());
		items.addAll(BookmarkSettings.SQL.getItems());
		return items;
	}

	@Override
	public IconName getIcon() {
		return IconName.NewBookmarkFolder;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
