/*
 * Fixes the action key to the edit action's key; all other behaviour comes from ActionKeyListener.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditAction;

/** Runs the rule tree's "Edit" action. */
class EditMaskingListener extends ActionKeyListener {

	EditMaskingListener(MaskingController controller) {
		super(controller, EditAction.actionKey);
	}
}
