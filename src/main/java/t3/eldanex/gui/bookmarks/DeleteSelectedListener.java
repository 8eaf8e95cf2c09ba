/*
 * Button listener that forwards the click to the tab's bookmark pane, and does nothing when the
 * tab has no pane.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Deletes the selected queries and folders.
 */
class DeleteSelectedListener extends SelectionAdapter {

	final BookmarkTab tab;

	DeleteSelectedListener(BookmarkTab bookmarkTab) {
		tab = bookmarkTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The pane is read from the tab at click time, so a pane set after this listener was made
		// is still reached.
		if (tab.bookmarkPane != null) {
			tab.bookmarkPane.deleteSelected();
		}
	}
}
