/*
 * Fixes the action key to the add-sibling action's key; all other behaviour comes from
 * ActionKeyListener.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;

/** Runs the rule tree's "Add sibling" action. */
class AddSiblingListener extends ActionKeyListener {

	AddSiblingListener(MaskingController controller) {
		super(controller, AddSiblingAction.actionKey);
	}
}
