/*
 * Takes the outcome of a background index build and hands it back to the tab. An error goes to
 * onCreateError together with the edited index, and success goes to completeIndexSave with a fresh
 * spec of that index and the old name.
 */
package t3.eldanex.gui.index;

import t3.eldanex.gui.index.model.IndexModel;
import t3.utils.mongo.tasks.BackgroundTasks;

/*
 * End of an index build: shows the built index, or keeps the index as a draft and shows the
 * server's error.
 */
class SaveIndexCallback implements BackgroundTasks.Callback {
	final IndexManagerTab owner;
	final IndexModel index;
	final String indexName;
	final boolean replace;
	final String oldName;

	SaveIndexCallback(IndexManagerTab owner, IndexModel index, String indexName, boolean replace, String oldName) {
		this.owner = owner;
		this.index = index;
		this.indexName = indexName;
		this.replace = replace;
		this.oldName = oldName;
	}

	@Override
	public void done(Throwable error) {
		// The build can finish after the tab has closed, and touching its disposed widgets would
		// then throw, so the result is dropped.
		if (owner.isDisposed()) {
			return;
		}
		if (error != null) {
			owner.onCreateError(error, index);
		} else {
			owner.completeIndexSave(index, index.getIndexSpec(), oldName);
		}
	}
}
