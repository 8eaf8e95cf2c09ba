/*
 * An immutable pair of the menu an item is added to and the action id it stands for. Only classes
 * in this package can create one.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Menu;

import t3.utils.keys.ActionId;

/**
 * Where a menu item goes and which action (and so which shortcut) it stands for.
 */
class MenuItemSpec {

	private final Menu parent;

	private final ActionId actionId;

	MenuItemSpec(Menu parent, ActionId actionId) {
		this.parent = parent;
		this.actionId = actionId;
	}

	Menu getParent() {
		return parent;
	}

	ActionId getActionId() {
		return actionId;
	}
}
