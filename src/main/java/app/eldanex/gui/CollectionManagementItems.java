package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The Collection menu's management items: rename, duplicate, clear and drop the collection.
 */
record CollectionManagementItems(ActionMenuItem renameItem, ActionMenuItem duplicateItem, ActionMenuItem clearItem,
		ActionMenuItem dropItem) {
}
