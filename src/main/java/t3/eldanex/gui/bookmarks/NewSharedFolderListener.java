/*
 * Button listener that does not go through the tab's bookmark pane like the other tab listeners.
 * Instead, it runs a shared-folder action labelled with the Query Manager name.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.connections.model.sharing.NewSharedFolderAction;

/**
 * The Query Manager's "New shared folder" button: creates a team-shared folder.
 */
class NewSharedFolderListener extends SelectionAdapter {

	final BookmarkTab tab;

	NewSharedFolderListener(BookmarkTab bookmarkTab) {
		tab = bookmarkTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A new action is built on every click, so nothing carries over from one click to the
		// next.
		new NewSharedFolderAction().execute("Query Manager");
	}
}
