package t3.eldanex.gui.bookmarks;

/**
 * A saved query (bookmark) of any tab kind: a named query kept in a folder of the saved queries.
 */
public interface BookmarkItem {

	/**
	 * Returns the id the query is stored under.
	 */
	String getId();

	/**
	 * Returns the name the query was saved under, or null when it was not saved yet.
	 */
	String getName();

	/**
	 * Renames the query; the new name is stored on the next save.
	 */
	void setName(String name);

	/**
	 * Returns the folder the query is saved in, or null for the top level.
	 */
	String getParentFolder();
}
