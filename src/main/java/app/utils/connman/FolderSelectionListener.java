/*
 * Combo listener that maps the picked index to a folder id, passes it to the presenter's folder
 * filter and then refreshes the match count.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows only the connections of the folder picked in the combo (the first entry shows all).
 */
class FolderSelectionListener extends SelectionAdapter {

	final ConnectionFilterPane owner;

	FolderSelectionListener(ConnectionFilterPane owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		int index = owner.folderCombo.getSelectionIndex();
		List<ConnectionFolder> folders = FolderStore.getFolders();
		// Entry 0 is the all-folders entry, so index i shows folders.get(i - 1): with folders [A,
		// B], index 2 gives B. Index -1 or an index past the list clears the filter. The combo
		// must list folders in FolderStore order.
		ConnectionFolder folder = index <= 0 || index > folders.size() ? null : folders.get(index - 1);
		owner.getPresenter().setFolderFilter(folder == null ? null : folder.getId());
		owner.updateMatchCount();
	}
}
