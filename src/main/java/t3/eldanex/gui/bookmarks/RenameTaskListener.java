package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Quick edit: edits the selected query, or renames the selected folder.
 */
class RenameTaskListener extends SelectionAdapter {

	final BookmarkTab tab;

	RenameTaskListener(BookmarkTab bookmarkTab) {
		tab = bookmarkTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (tab.bookmarkPane != null) {
			tab.bookmarkPane.editSelected();
		}
	}
}
