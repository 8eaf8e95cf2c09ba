/*
 * Fixes the action key to the add-child action's key; all other behaviour comes from
 * ActionKeyListener.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;

/** Runs the rule tree's "Add child" action. */
class AddChildListener extends ActionKeyListener {

	AddChildListener(MaskingController controller) {
		super(controller, AddChildAction.actionKey);
	}
}
