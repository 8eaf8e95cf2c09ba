package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The field items of the Document menu: edit value, remove, rename, add.
 */
record FieldMenuItems(ActionMenuItem editValueItem, ActionMenuItem removeFieldItem,
		ActionMenuItem renameFieldItem, ActionMenuItem addFieldItem) {
}
