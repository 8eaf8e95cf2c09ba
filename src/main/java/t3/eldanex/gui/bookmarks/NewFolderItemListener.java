/*
 * Button listener that asks the tab's bookmark pane to create a folder. When the tab has no pane,
 * the click does nothing.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a folder to the selected folder.
 */
class NewFolderItemListener extends SelectionAdapter {

	final BookmarkTab tab;

	NewFolderItemListener(BookmarkTab bookmarkTab) {
		tab = bookmarkTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (tab.bookmarkPane != null) {
			tab.bookmarkPane.newFolder();
		}
	}
}
