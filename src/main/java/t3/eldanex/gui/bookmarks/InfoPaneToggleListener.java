/*
 * Button listener that only calls toggleInfoPane on its tab. Unlike the other tab listeners, it
 * does not check for a bookmark pane.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides the info pane of the Query Manager tab.
 */
class InfoPaneToggleListener extends SelectionAdapter {

	final BookmarkTab tab;

	InfoPaneToggleListener(BookmarkTab bookmarkTab) {
		tab = bookmarkTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.toggleInfoPane();
	}
}
