/*
 * Handles double clicks in the rule tree. Groups and rule wrappers toggle their expanded state,
 * and other elements run the edit action when the tree allows editing.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditAction;

/** A double click on a rule edits it; on a group it opens or closes the group. */
class DoubleClickListener implements IDoubleClickListener {

	private final MaskingController controller;

	private final MaskingTreeView treeView;

	DoubleClickListener(MaskingController controller, MaskingTreeView treeView) {
		this.controller = controller;
		this.treeView = treeView;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// Only the first selected element counts.
		Object element = ((org.eclipse.jface.viewers.IStructuredSelection) event.getSelection()).getFirstElement();
		if (element instanceof MaskingGroup || element instanceof MaskingRuleWrapper) {
			treeView.getViewer().setExpandedState(element, !treeView.getViewer().getExpandedState(element));
		} else if (treeView.isActionAllowed(MaskingPrecondition.EDIT_MASKING)) {
			// Other elements, including the null of an empty selection, start the edit action only
			// when EDIT_MASKING is allowed.
			controller.runAction(EditAction.actionKey);
		}
	}
}
