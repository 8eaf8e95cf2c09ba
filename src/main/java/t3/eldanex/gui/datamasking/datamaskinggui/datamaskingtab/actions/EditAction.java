/*
 * Acts on the single selected element once the view allows it. A rule opens in the view's editor,
 * which then gets focus; any other element has its tree node expanded or collapsed instead. No
 * rule data is changed here.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingController;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingElement;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPrecondition;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTreeView;

/** Opens the technique of the selected rule in its editor; a group is opened or closed instead. */
public class EditAction implements Runnable {

	public static final String actionKey = "dataMasking.edit";

	private final MaskingController controller;

	public EditAction(MaskingController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		MaskingTreeView view = controller.getTreeView();
		MaskingElement element = view.getSingleSelectedElement();
		// With no single selection, or when the view disallows editing, nothing happens.
		if (element == null || !view.isActionAllowed(MaskingPrecondition.EDIT_MASKING)) {
			return;
		}
		if (element.isRule()) {
			// Focus is set after edit, so keyboard input goes to the editor now showing this rule.
			view.getEditor().edit(element);
			view.getEditor().focus();
		} else {
			// Toggles the node: a collapsed node is expanded and an expanded one collapsed.
			view.getViewer().setExpandedState(element, !view.getViewer().getExpandedState(element));
		}
	}
}
