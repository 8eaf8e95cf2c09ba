/*
 * Ends the hide task: the list is read again with the same index reselected, then an error box or
 * a success status is shown.
 */
package t3.eldanex.gui.index;

import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.index.model.IndexModel;
import t3.utils.mongo.tasks.BackgroundTasks;

/*
 * End of hiding or unhiding an index: the list shows the index again, or the server's error.
 */
class HideIndexCallback implements BackgroundTasks.Callback {
	final IndexManagerTab owner;
	final IndexModel index;

	HideIndexCallback(IndexManagerTab owner, IndexModel index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void done(Throwable error) {
		// A tab closed during the server call gets no update.
		if (owner.isDisposed()) {
			return;
		}
		owner.refreshIndexes(index.getName());
		if (error != null) {
			MessageBoxes.showError(owner.getShell(), "Hide index", error.getMessage());
		} else {
			// The wording comes from the hidden flag of the model handed to this callback.
			owner.getStatusBar().setStatus((index.getIndexSpec().isHidden() ? "Index unhidden: " : "Index hidden: ")
					+ index.getName(), StatusLevel.SUCCESS);
		}
	}
}
