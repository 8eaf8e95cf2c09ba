/*
 * Opens the target collection under the given label in the controller's window when the action
 * succeeded, and otherwise shows the action's error there instead.
 */
package t3.eldanex.mongodb.app;

import t3.utils.model.CollectionTarget;
import t3.utils.tasks.base.BaseAction;

class WindowActionTask extends BaseAction {

	final CollectionTarget target;
	final String label;
	final MongoAppContext controller;

	WindowActionTask(MongoAppContext controller, t3.utils.model.CollectionTarget target, String label) {
		this.controller = controller;
		this.target = target;
		this.label = label;
	}

	@Override
	public void run() {
		if (!isFailed()) {
			controller.appWindow.openCollection(target, label);
		}
		else {
			controller.appWindow.showFailure(getError());
		}
	}
}
