/*
 * Contract for driving the connection tree. configure sets up filtering, the id sets restore the
 * selection and the open folders, and refresh and setFolderFilter change what is shown. The ids in
 * the sets are compared as UUID strings, and expandDefaults, expandAll and collapseAll differ only
 * in how many folders end up open.
 */
package app.utils.connman;

import java.util.Set;
import java.util.UUID;

/**
 * The model of the Connection Manager's tree, with its filter, selection and expanded folders.
 * Ids are the string forms of the entries' UUIDs.
 */
public interface BookmarkOwner {

	/**
	 * @param showEmptyFolders whether folders with no matching connection stay visible while a
	 *            filter is set
	 * @param source the name of the window, for the log
	 */
	void configure(boolean showEmptyFolders, String source);

	/** How many connections the filter lets through. */
	int getMatchCount();

	/** Selects the entries with these ids, opening their folders. */
	void selectByIds(Set<String> ids);

	/** Same as {@link #selectByIds(Set)}. */
	void setSelectedIds(Set<String> ids);

	/** Opens the folders holding the entries with these ids (and those folders themselves). */
	void setExpandedIds(Set<String> ids);

	/** Opens the top-level folders. */
	void expandDefaults();

	void expandAll();

	void collapseAll();

	/** Reads the connections again and refreshes the tree. */
	void refresh();

	/** Shows only what lies in this folder; null shows everything. */
	void setFolderFilter(UUID folderId);
}
