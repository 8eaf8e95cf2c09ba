/*
 * Button listener that asks the tab's bookmark pane to edit the selection. When the tab has no
 * pane, the click does nothing.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Quick edit: edits the selected query, or renames the selected folder.
 */
class QuickEditListener extends SelectionAdapter {

	final BookmarkTab tab;

	QuickEditListener(BookmarkTab bookmarkTab) {
		tab = bookmarkTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (tab.bookmarkPane != null) {
			tab.bookmarkPane.editSelected();
		}
	}
}
