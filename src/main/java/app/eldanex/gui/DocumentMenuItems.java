package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The whole-document items of the Document menu: view, edit, delete.
 */
record DocumentMenuItems(ActionMenuItem viewDocumentItem, ActionMenuItem editDocumentItem,
		ActionMenuItem deleteDocumentItem) {
}
