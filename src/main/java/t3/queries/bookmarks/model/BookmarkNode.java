package t3.queries.bookmarks.model;

/**
 * A node of the saved-queries tree: a query or a folder of queries.
 */
public interface BookmarkNode {

	/** The name shown in the tree. */
	String getName();

	/** The folder the node sits in, or null for the root. */
	QueryFolder getFolder();
}
