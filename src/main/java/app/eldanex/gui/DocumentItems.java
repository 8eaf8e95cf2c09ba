package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The Collection menu's document items: insert a document, the update and the delete dialog.
 */
record DocumentItems(ActionMenuItem insertItem, ActionMenuItem updateDialogItem, ActionMenuItem deleteDialogItem) {
}
