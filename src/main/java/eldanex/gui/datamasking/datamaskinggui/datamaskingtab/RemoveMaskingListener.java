/*
 * Binds the toolbar's "Remove" item to the controller's action of that key, through the shared
 * key-based listener.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveAction;

/** Runs the rule tree's "Remove" action. */
class RemoveMaskingListener extends ActionKeyListener {

	RemoveMaskingListener(MaskingController controller) {
		super(controller, RemoveAction.actionKey);
	}
}
