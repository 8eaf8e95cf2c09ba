/*
 * Background work for the drop: the server call comes first, then the main window's tree node for
 * the collection is refreshed.
 */
package t3.eldanex.gui.index;

import app.eldanex.gui.AppWindow;
import t3.utils.jobs.tasks.UiTask;

/*
 * Drops the selected index.
 */
class DropIndexTask extends UiTask {
	final IndexManagerTab owner;

	DropIndexTask(IndexManagerTab owner2) {
		super();
		this.owner = owner2;
	}

	@Override
	public void execute() {
		// Requires a selected index, otherwise getName throws.
		owner.indexOperations.dropIndex(owner.connection, owner.database, owner.collection, owner.selectedIndex.getName());
		// The collection's node in the tree shows the indexes left.
		if (AppWindow.getInstance() != null) {
			// Skipped when no main window exists, so the task also runs without one.
			AppWindow.getInstance().refreshCollection(owner.connection, owner.database, owner.collection);
		}
	}
}
