/*
 * Narrows the bookmarks BookmarkItem by adding a setter for its UUID id.
 */
package t3.eldanex.gui.queries;

import java.util.UUID;

/**
 * An entry of a query history: a query that was run, which can get a new id when it is saved.
 */
public interface BookmarkItem extends t3.eldanex.gui.bookmarks.BookmarkItem {

	void setId(UUID id);
}
