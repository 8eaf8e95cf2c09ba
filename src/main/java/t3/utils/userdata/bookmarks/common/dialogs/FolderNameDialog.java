/*
 * An input dialog prefilled with the given query's folder name and checked by ShareHelper's name
 * validator. On OK it makes a copy of every stored QueryModel in that folder, sets the new trimmed
 * folder name on the copy, and saves it through BookmarkStore. The dialog closes only when every
 * save succeeds.
 */
package t3.utils.userdata.bookmarks.common.dialogs;

import java.util.Objects;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.store.BookmarkStore;
import t3.utils.query.QueryModel;
import t3.utils.userdata.bookmarks.common.ShareHelper;

/**
 * Renames a folder of saved queries: OK moves every query of the folder to the new name.
 */
public class FolderNameDialog extends InputDialog {

	private final String folder;

	/** @param query a query of the folder */
	public FolderNameDialog(Shell shell, QueryModel query) {
		super(shell, "Rename folder", "New name of the folder:", query.getParentFolder(), ShareHelper.getValidator());
		// The old name is kept separately because the dialog's value changes while the user types.
		this.folder = query.getParentFolder();
	}

	@Override
	protected void okPressed() {
		// Trimmed, matching how the validator measures the name.
		String name = getValue().trim();
		for (BookmarkItem item : BookmarkStore.INSTANCE.getItems()) {
			// Objects.equals lets a null folder match queries that have no folder.
			if (item instanceof QueryModel query && Objects.equals(folder, query.getParentFolder())) {
				// The new folder name is set on a new QueryModel built from the stored one, not on
				// the stored item itself.
				QueryModel moved = new QueryModel(query);
				moved.setParentFolder(name);
				if (!BookmarkStore.INSTANCE.save(moved).isSaved()) {
					MessageBoxes.showError(getShell(), "Rename folder", "\"" + query.getName() + "\" could not be moved.");
					// Returning here keeps the dialog open on the first failed save; queries saved
					// before it already carry the new name.
					return;
				}
			}
		}
		// Closing is handed to the superclass only after every query of the folder was saved.
		super.okPressed();
	}
}
