/*
 * Background work that holds the target index and the wanted flag, so the call uses the values
 * fixed when the task was created.
 */
package t3.eldanex.gui.index;

import t3.eldanex.gui.index.model.IndexModel;
import t3.utils.jobs.tasks.UiTask;

/*
 * Hides the index from the query planner, or unhides it.
 */
class HideIndexTask extends UiTask {
	final IndexManagerTab owner;
	final IndexModel index;
	final boolean hidden;

	HideIndexTask(IndexManagerTab owner, IndexModel index, boolean hidden) {
		this.owner = owner;
		this.index = index;
		this.hidden = hidden;
	}

	@Override
	public void execute() {
		// Sends collMod through IndexOperations; errors are not caught here.
		owner.indexOperations.setHidden(owner.connection, owner.database, owner.collection, index.getName(), hidden);
	}
}
