/*
 * Runs when the drop task ends; the error is null on success.
 */
package t3.eldanex.gui.index;

import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.mongo.tasks.BackgroundTasks;

/*
 * End of dropping an index: the list is read again, after showing the server's error if any.
 */
class DropIndexCallback implements BackgroundTasks.Callback {
	final IndexManagerTab owner;

	DropIndexCallback(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public void done(Throwable error) {
		// The tab may have been closed while the server worked, and then nothing is shown.
		if (owner.isDisposed()) {
			return;
		}
		if (error != null) {
			MessageBoxes.showError(owner.getShell(), "Drop index", error.getMessage());
			owner.refreshIndexes(null);
		} else {
			// The dropped index no longer exists, so the selection is cleared before the list is
			// read again.
			owner.selectedIndex = null;
			owner.refreshIndexes(null);
			owner.getStatusBar().setStatus("Index dropped", StatusLevel.SUCCESS);
		}
	}
}
