/*
 * Refreshes each collection reference from the given list in the controller's window, then shows
 * the action's error if it failed; the refreshing happens whether or not it failed.
 */
package t3.eldanex.mongodb.app;

import java.util.List;

import t3.utils.tree.CollectionRef;
import t3.utils.tasks.base.BaseAction;

class ListRefreshTask extends BaseAction {

	final List items;
	final MongoAppContext controller;

	ListRefreshTask(MongoAppContext controller, List items) {
		this.controller = controller;
		this.items = items;
	}

	@Override
	public void run() {
		for (t3.utils.tree.CollectionRef ann : (List<CollectionRef>) items) {
			controller.appWindow.refreshCollection(ann);
		}
		if (isFailed()) {
			controller.appWindow.showListFailure(getError());
		}
	}
}
