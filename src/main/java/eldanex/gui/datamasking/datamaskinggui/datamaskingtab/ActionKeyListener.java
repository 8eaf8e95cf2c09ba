/*
 * Binds a widget selection to one controller action key given at construction; the subclasses only
 * fix that key.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Runs one action of the rule tree's controller when a menu item or tool item is chosen. */
class ActionKeyListener extends SelectionAdapter {

	private final MaskingController controller;

	private final String actionKey;

	ActionKeyListener(MaskingController controller, String actionKey) {
		this.controller = controller;
		this.actionKey = actionKey;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The event itself is ignored, so every selection runs the same action.
		controller.runAction(actionKey);
	}
}
