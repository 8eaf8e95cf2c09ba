package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The copy and paste items of the Edit menu.
 */
record CopyMenuItems(ActionMenuItem asTextItem, ActionMenuItem valueItem, ActionMenuItem fieldItem,
		ActionMenuItem pathItem, ActionMenuItem objectIdDateItem, ActionMenuItem documentItem,
		ActionMenuItem pasteItem) {
}
