/*
 * Adds a field the user names after the single selected element. The element must exist and the
 * view must allow the action before the prompt opens. A non-null name leads to the addition, run
 * through controller.change.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingController;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingElement;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPrecondition;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTreeView;

/** Adds a field, named by the user, after the selected field in the same document. */
public class AddSiblingAction implements Runnable {

	public static final String actionKey = "dataMasking.addSibling";

	private final MaskingController controller;

	public AddSiblingAction(MaskingController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		MaskingTreeView view = controller.getTreeView();
		MaskingElement target = view.getSingleSelectedElement();
		// Both a missing selection and a disallowed action end it quietly, before any prompt.
		if (target == null || !view.isActionAllowed(MaskingPrecondition.ADD_SIBLING)) {
			return;
		}
		// The prompt gets the target's parent, the container the new field goes into.
		String name = controller.askFieldName(target.getParent());
		if (name != null) {
			// A null name changes nothing; otherwise the rules are changed inside change.
			controller.change(() -> controller.getRules().addSibling(target, name));
		}
	}
}
