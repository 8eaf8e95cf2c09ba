/*
 * One class covers three row kinds, chosen by constructor: a find query, an SQL tab query, or a
 * folder named by a string. At most one of query and sqlQuery is set, and a folder row has
 * neither. A folder row gets its children only through add, and refresh does nothing, so the
 * children stay fixed until the parent folder reloads.
 */
package app.connections.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.eldanex.gui.settings.BookmarkSettings;
import t3.eldanex.gui.types.BaseTypeProvider;
import t3.sharing.BookmarkQuery;
import t3.utils.gui.icons.IconName;
import t3.utils.query.QueryModel;

/**
 * A saved query (a find query or an SQL tab's query), or a folder of saved queries (a loaded node,
 * which lists its queries).
 */
public class SavedQueryNode extends TreeNode implements Visitable {

	private final QueryModel query;

	/**
	 * For a query, its parent folder as read at construction; for a folder row, its name; for an
	 * SQL query, null.
	 */
	private final String folder;

	private final t3.eldanex.gui.sqltab.SqlQuery sqlQuery;

	private final List<TreeNode> queries = new ArrayList<>();

	/** A saved query. */
	public SavedQueryNode(TreeNode parent, QueryModel query) {
		super(parent);
		this.query = query;
		this.folder = query.getParentFolder();
		this.sqlQuery = null;
	}

	/** A saved query of the SQL tab. */
	public SavedQueryNode(TreeNode parent, t3.eldanex.gui.sqltab.SqlQuery sqlQuery) {
		super(parent);
		this.query = null;
		this.folder = null;
		this.sqlQuery = sqlQuery;
	}

	/** A folder of saved queries. */
	public SavedQueryNode(TreeNode parent, String folder) {
		super(parent);
		this.query = null;
		this.folder = folder;
		this.sqlQuery = null;
	}

	void add(SavedQueryNode child) {
		// A child built without a parent gets this folder as its parent through setParentIfNull.
		child.setParentIfNull(this, this);
		queries.add(child);
	}

	public String getDisplayName() {
		return getName();
	}

	/**
	 * The query with the settings of the user's own queries; for a folder, a query of the folder; for
	 * an SQL query, its id and name with the SQL queries' settings.
	 */
	public BookmarkQuery getBookmarkQuery() {
		if (sqlQuery != null) {
			// A fresh model that carries only the SQL query's id and name.
			QueryModel model = new QueryModel();
			model.setId(sqlQuery.getId());
			model.setQueryName(sqlQuery.getName());
			return new BookmarkQuery(model, new BookmarkSettings(BaseTypeProvider.getSqlTypeId(), null));
		}
		QueryModel model = query;
		if (model == null) {
			// A folder row gets an empty model whose parent folder is set to the folder's name.
			model = new QueryModel();
			model.setParentFolder(folder);
		}
		return new BookmarkQuery(model, BookmarkSettings.getDefault());
	}

	public CompletableFuture<BookmarkQuery> loadBookmark() {
		// The future is already complete; nothing is fetched.
		return CompletableFuture.completedFuture(getBookmarkQuery());
	}

	/** Same as {@link #loadBookmark()}. */
	public CompletableFuture<BookmarkQuery> loadQuery() {
		return loadBookmark();
	}

	/** A folder row is loaded: its queries are listed under it. */
	@Override
	public boolean isLoaded() {
		// True only for folder rows, which also makes them expandable and gives them the folder
		// icon.
		return query == null && sqlQuery == null;
	}

	@Override
	public boolean isExpandable() {
		return isLoaded();
	}

	@Override
	public void refresh() {
	}

	@Override
	public String getName() {
		return sqlQuery != null ? sqlQuery.getTitle() : query == null ? folder : query.getName();
	}

	@Override
	public IconName getIcon() {
		return isLoaded() ? IconName.NewBookmarkFolder : IconName.NewQueryIcon;
	}

	@Override
	public boolean hasChildren() {
		return !queries.isEmpty();
	}

	@Override
	public Collection<TreeNode> getChildren() {
		return queries;
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
