/*
 * Binds the toolbar's "Move up" item to the controller's action of that key, through the shared
 * key-based listener.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;

/** Runs the rule tree's "Move up" action. */
class MoveUpListener extends ActionKeyListener {

	MoveUpListener(MaskingController controller) {
		super(controller, MoveUpAction.actionKey);
	}
}
