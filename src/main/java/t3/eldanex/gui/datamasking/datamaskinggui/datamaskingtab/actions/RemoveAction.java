/*
 * Removes the tree view's selected elements through the controller, but only when the view allows
 * removal. Each element is checked against the lock that fits its kind, and all removals run
 * inside one controller.change call.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.List;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingController;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingElement;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPrecondition;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTreeView;

/** Removes the selected fields that are not locked, with their sub-fields and rules. */
public class RemoveAction implements Runnable {

	public static final String actionKey = "dataMasking.remove";

	private final MaskingController controller;

	public RemoveAction(MaskingController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		MaskingTreeView view = controller.getTreeView();
		// When the view says removal is not allowed, the action returns without any message.
		if (!view.isActionAllowed(MaskingPrecondition.REMOVE_MASKING)) {
			return;
		}
		@SuppressWarnings("unchecked")
		List<MaskingElement> selected = view.getSelectedElements();
		// The selection is read once, before the change, and the loop works on that list, so every
		// removal happens within the single change block.
		controller.change(() -> {
			for (MaskingElement element : selected) {
				// A rule is judged by its rule lock and any other element by its group lock. A
				// locked element is skipped silently, so with two selected and one locked, only
				// the other is removed.
				boolean locked = element.isRule() ? element.getPermissions().isRuleLocked() : element.getPermissions().isGroupLocked();
				if (!locked) {
					controller.getRules().remove(element);
				}
			}
			return null;
		});
	}
}
