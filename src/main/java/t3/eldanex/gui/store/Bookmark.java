package t3.eldanex.gui.store;

import t3.eldanex.gui.queries.BookmarkItem;

/**
 * A saved or run query of a query tab, as the tab's bookmark handling passes it around.
 */
public interface Bookmark extends BookmarkItem {
}
