/*
 * Moves the single selected element down by one through the rules, inside controller.change, once
 * the view allows the move.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingController;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingElement;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPrecondition;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTreeView;

/** Moves the selected field one place down among its siblings. */
public class MoveDownAction implements Runnable {

	public static final String actionKey = "dataMasking.moveDown";

	private final MaskingController controller;

	public MoveDownAction(MaskingController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		MaskingTreeView view = controller.getTreeView();
		MaskingElement element = view.getSingleSelectedElement();
		if (element == null || !view.isActionAllowed(MaskingPrecondition.MOVE_DOWN)) {
			// Ends without change when nothing single is selected or the view disallows the move.
			return;
		}
		controller.change(() -> {
			// A delta of 1 means one place later among the siblings.
			controller.getRules().move(element, 1);
			// The moved element is the change's result, as the add actions return the result of
			// their addition.
			return element;
		});
	}
}
