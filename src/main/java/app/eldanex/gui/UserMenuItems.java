/*
 * Immutable holder of two menu items set once in the constructor; either may be null, so callers
 * check before use.
 */
package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The Database menu's user and role management items. An item is null when its
 * feature is not enabled.
 */
class UserMenuItems {

	private final ActionMenuItem manageUsersItem;

	private final ActionMenuItem manageRolesItem;

	UserMenuItems(ActionMenuItem manageUsersItem, ActionMenuItem manageRolesItem) {
		this.manageUsersItem = manageUsersItem;
		this.manageRolesItem = manageRolesItem;
	}

	ActionMenuItem getManageUsersItem() {
		return manageUsersItem;
	}

	ActionMenuItem getManageRolesItem() {
		return manageRolesItem;
	}
}
