/*
 * Builds the folder tree of saved queries. Each folder computes its path from its parent once,
 * when it is created; folder finds or creates sub folders by name; and the folder lists its items
 * folders-first and gathers all queries below it.
 */
package t3.queries.bookmarks.model;

import java.util.ArrayList;
import java.util.List;

import app.connections.tree.ResourceFolder;
import t3.utils.gui.icons.IconName;

/**
 * A folder of saved queries. Its path is the saved queries' folder name; sub folders add
 * "/" and their name. The root has no path.
 */
public class QueryFolder extends ResourceFolder implements BookmarkNode {

	/** Separates the names of nested folders in a folder path. */
	public static final String SEPARATOR = "/";

	private final String name;
	private final String path;
	private final List<BookmarkNode> items = new ArrayList<>();

	public QueryFolder(QueryFolder parent, String name) {
		super(parent);
		this.name = name;
		// The root (no parent) has a null path, its children use their bare name, and deeper
		// folders join names with "/". The root's child "a" gets "a", and a child "b" of that
		// folder gets "a/b".
		this.path = parent == null ? null : parent.path == null ? name : parent.path + SEPARATOR + name;
	}

	/** The folder path the saved queries in this folder carry; null for the root. */
	public String getPath() {
		return path;
	}

	public boolean isRoot() {
		return getParent() == null;
	}

	/** Returns the sub folder with the name, adding it when there is none. */
	public QueryFolder folder(String folderName) {
		// A linear search by exact name that returns the first folder found, so asking twice for
		// the same name gives the same folder and not a duplicate.
		for (BookmarkNode item : items) {
			if (item instanceof QueryFolder && ((QueryFolder) item).name.equals(folderName)) {
				return (QueryFolder) item;
			}
		}
		QueryFolder folder = new QueryFolder(this, folderName);
		items.add(folder);
		return folder;
	}

	public void add(BookmarkNode item) {
		items.add(item);
	}

	/** The folders first, then the queries, as added. */
	@Override
	protected List loadItems() {
		// Two passes keep the order in which items were added within each group. Items [q1, f1,
		// q2, f2] come back as [f1, f2, q1, q2].
		List<BookmarkNode> sorted = new ArrayList<>();
		items.stream().filter(QueryFolder.class::isInstance).forEach(sorted::add);
		items.stream().filter(item -> !(item instanceof QueryFolder)).forEach(sorted::add);
		return sorted;
	}

	/** The saved queries in this folder and its sub folders. */
	public List<QueryNode> getQueries() {
		List<QueryNode> queries = new ArrayList<>();
		for (BookmarkNode item : items) {
			if (item instanceof QueryFolder) {
				queries.addAll(((QueryFolder) item).getQueries());
			} else {
				// Every item that is not a folder must be a QueryNode, or this cast throws.
				queries.add((QueryNode) item);
			}
		}
		return queries;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public QueryFolder getFolder() {
		// The parent passed to the constructor is a QueryFolder, so the cast holds for every
		// folder; the root gives null.
		return (QueryFolder) getParent();
	}

	@Override
	public IconName getIcon() {
		return IconName.NewBookmarkFolder;
	}

	@Override
	public boolean hasChildren() {
		// Only this folder's own items are counted, so a folder that holds only empty sub folders
		// still reports children.
		return !items.isEmpty();
	}
}
