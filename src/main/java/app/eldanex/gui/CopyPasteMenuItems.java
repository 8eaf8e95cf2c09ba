/*
 * Immutable holder that lets the Database menu builder pass six items as one value; each getter
 * returns exactly what the constructor received, null included, so items of a disabled feature
 * need a null check.
 */
package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The Database menu's copy, paste, export and import items. An item is null when its
 * feature is not enabled.
 */
class CopyPasteMenuItems {

	private final ActionMenuItem copyDatabaseItem;

	private final ActionMenuItem copyAllCollectionsItem;

	private final ActionMenuItem pasteCollectionItem;

	private final ActionMenuItem pasteDatabaseItem;

	private final ActionMenuItem exportCollectionsItem;

	private final ActionMenuItem importCollectionsItem;

	/**
	 * Arguments are positional and all of one type, so a swap compiles silently; keep the order
	 * copy database, copy all collections, paste collection, paste database, export, import.
	 */
	CopyPasteMenuItems(ActionMenuItem copyDatabaseItem, ActionMenuItem copyAllCollectionsItem, ActionMenuItem pasteCollectionItem, ActionMenuItem pasteDatabaseItem, ActionMenuItem exportCollectionsItem, ActionMenuItem importCollectionsItem) {
		this.copyDatabaseItem = copyDatabaseItem;
		this.copyAllCollectionsItem = copyAllCollectionsItem;
		this.pasteCollectionItem = pasteCollectionItem;
		this.pasteDatabaseItem = pasteDatabaseItem;
		this.exportCollectionsItem = exportCollectionsItem;
		this.importCollectionsItem = importCollectionsItem;
	}

	ActionMenuItem getCopyDatabaseItem() {
		return copyDatabaseItem;
	}

	ActionMenuItem getCopyAllCollectionsItem() {
		return copyAllCollectionsItem;
	}

	ActionMenuItem getPasteCollectionItem() {
		return pasteCollectionItem;
	}

	ActionMenuItem getPasteDatabaseItem() {
		return pasteDatabaseItem;
	}

	ActionMenuItem getExportCollectionsItem() {
		return exportCollectionsItem;
	}

	ActionMenuItem getImportCollectionsItem() {
		return importCollectionsItem;
	}
}
