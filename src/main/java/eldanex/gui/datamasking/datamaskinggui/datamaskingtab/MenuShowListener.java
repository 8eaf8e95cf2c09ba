/*
 * Runs on every opening of the rule tree's context menu, so the menu's entries reflect the
 * controller and tree as they are at that moment rather than when the menu was created.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/** Builds the rule tree's menu anew each time it opens. */
class MenuShowListener extends MenuAdapter {

	private final MaskingController controller;

	private final MaskingTreeView treeView;

	MenuShowListener(MaskingController controller, MaskingTreeView treeView) {
		this.controller = controller;
		this.treeView = treeView;
	}

	@Override
	public void menuShown(MenuEvent e) {
		DataMaskingMenus.populateMenu(controller, treeView);
	}
}
