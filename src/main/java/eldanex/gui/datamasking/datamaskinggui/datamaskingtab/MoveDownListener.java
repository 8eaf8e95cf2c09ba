/*
 * Binds the toolbar's "Move down" item to the controller's action of that key, through the shared
 * key-based listener.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;

/** Runs the rule tree's "Move down" action. */
class MoveDownListener extends ActionKeyListener {

	MoveDownListener(MaskingController controller) {
		super(controller, MoveDownAction.actionKey);
	}
}
