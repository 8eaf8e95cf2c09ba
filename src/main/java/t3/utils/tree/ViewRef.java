package t3.utils.tree;

/**
 * A view as the connection tree shows it: the tree's menus and openers treat any node of this
 * type as a view of a database.
 */
public interface ViewRef {

	/** The database the view lives in. */
	String getDatabaseName();

	/** The view's name. */
	String getViewName();
}
