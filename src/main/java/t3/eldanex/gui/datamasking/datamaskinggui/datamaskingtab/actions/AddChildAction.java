/*
 * Adds a field the user names under the current target, going through the masking controller. The
 * view's precondition check runs first, then the name prompt, and the rules change only if a name
 * comes back, wrapped in controller.change.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingController;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingElement;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingGroup;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPrecondition;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTreeView;

/** Adds a field, named by the user, inside the selected field (or at the top of the document). */
public class AddChildAction implements Runnable {

	public static final String actionKey = "dataMasking.addChild";

	private final MaskingController controller;

	public AddChildAction(MaskingController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		MaskingTreeView view = controller.getTreeView();
		// Checked before reading the selection, so a disallowed add opens no prompt.
		if (!view.isActionAllowed(MaskingPrecondition.ADD_CHILD)) {
			return;
		}
		// A selected wrapper rule takes priority. Otherwise the single selected element is used,
		// which may be null.
		MaskingElement target = view.getSelectedWrapperRule() != null ? view.getSelectedWrapperRule() : view.getSingleSelectedElement();
		// The target is passed as context for the name prompt only when it is a MaskingGroup;
		// otherwise null is passed.
		String name = controller.askFieldName(target instanceof MaskingGroup ? (MaskingGroup) target : null);
		// A null name ends the action without calling change.
		if (name != null) {
			// The addition runs inside change, whose result is the value returned by addChild.
			controller.change(() -> controller.getRules().addChild(target, name));
		}
	}
}
