/*
 * Button listener that asks the tab's bookmark pane to create a query. When the tab has no pane,
 * the click does nothing.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a new saved query to the selected folder.
 */
class NewQueryListener extends SelectionAdapter {

	final BookmarkTab tab;

	NewQueryListener(BookmarkTab bookmarkTab) {
		tab = bookmarkTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (tab.bookmarkPane != null) {
			tab.bookmarkPane.newQuery();
		}
	}
}
