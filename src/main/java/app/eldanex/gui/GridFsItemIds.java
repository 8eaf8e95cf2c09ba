package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The items of the main menu's GridFS menu, handed to {@link GridFsMenuListener}, which updates
 * them each time the menu opens.
 */
record GridFsItemIds(ActionMenuItem openItem, ActionMenuItem viewFileItem, ActionMenuItem renameFileItem,
		ActionMenuItem editMetaDataItem, ActionMenuItem saveFileItem, ActionMenuItem removeFileItem,
		ActionMenuItem addFileItem, ActionMenuItem copyBucketItem, ActionMenuItem dropBucketItem) {
}
