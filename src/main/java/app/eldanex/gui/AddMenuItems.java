/*
 * Holds the three add menu items so they can be passed and looked up together. Each getter returns
 * its item as given, which may be null, so callers must check for null before enabling or
 * disposing an item.
 */
package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The Database menu's add items (collection, view, GridFS bucket). An item is null when its
 * feature is not enabled.
 */
class AddMenuItems {

	private final ActionMenuItem addCollectionItem;

	private final ActionMenuItem addViewItem;

	private final ActionMenuItem addBucketItem;

	AddMenuItems(ActionMenuItem addCollectionItem, ActionMenuItem addViewItem, ActionMenuItem addBucketItem) {
		this.addCollectionItem = addCollectionItem;
		this.addViewItem = addViewItem;
		this.addBucketItem = addBucketItem;
	}

	ActionMenuItem getAddCollectionItem() {
		return addCollectionItem;
	}

	ActionMenuItem getAddViewItem() {
		return addViewItem;
	}

	ActionMenuItem getAddBucketItem() {
		return addBucketItem;
	}
}
