/*
 * Runs the index build as a UiTask. execute passes the tab's connection, database and collection,
 * the prepared keys and options, and whether to replace an index under its old name to the tab's
 * index operations.
 */
package t3.eldanex.gui.index;

import org.bson.Document;

import com.mongodb.client.model.IndexOptions;

import t3.utils.jobs.tasks.UiTask;

/*
 * Builds the index from the dialog; an edit drops the old index first.
 */
class SaveIndexTask extends UiTask {
	final IndexManagerTab owner;
	final boolean replace;
	final String oldName;
	final String indexName;
	final Document keys;
	final IndexOptions options;

	SaveIndexTask(IndexManagerTab owner, boolean replace, String oldName, String indexName, Document keys,
			IndexOptions options) {
		this.owner = owner;
		this.replace = replace;
		this.oldName = oldName;
		this.indexName = indexName;
		this.keys = keys;
		this.options = options;
	}

	@Override
	public void execute() {
		owner.indexOperations.createIndex(owner.connection, owner.database, owner.collection, keys, options, replace,
				oldName);
	}
}
