/*
 * Immutable value that pairs a toolbar item type with its required feature, icon and click action,
 * all set in the constructor and read through getters.
 */
package app.eldanex.gui;

import app.utils.Feature;
import app.utils.ToolbarItemType;
import t3.utils.gui.icons.IconName;

/**
 * One entry of the global toolbar: which item it is, the feature that must be licensed for it
 * (null if none), its icon and what a click runs.
 */
class ToolBarAction {

	private final ToolbarItemType itemType;

	private final Feature appFeature;

	private final IconName icon;

	/**
	 * Run when the item is clicked; this holder never runs it itself.
	 */
	private final Runnable action;

	ToolBarAction(ToolbarItemType itemType, Feature appFeature, IconName icon, Runnable action) {
		this.itemType = itemType;
		this.appFeature = appFeature;
		this.icon = icon;
		this.action = action;
	}

	ToolbarItemType getItemType() {
		return itemType;
	}

	/** Same as {@link #getItemType()}. */
	ToolbarItemType getItem() {
		return itemType;
	}

	Feature getAppFeature() {
		return appFeature;
	}

	IconName getIcon() {
		return icon;
	}

	Runnable getAction() {
		return action;
	}
}
