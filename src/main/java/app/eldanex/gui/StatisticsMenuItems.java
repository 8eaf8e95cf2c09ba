/*
 * Immutable holder of three menu items, filled once through the constructor and read through
 * getters; any item may be null, so callers check each one before use.
 */
package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The Database menu's statistics items (database statistics, query profiler, collection statistics). An item is null when its
 * feature is not enabled.
 */
class StatisticsMenuItems {

	private final ActionMenuItem databaseStatisticsItem;

	private final ActionMenuItem profilerItem;

	private final ActionMenuItem collectionStatisticsItem;

	/**
	 * Stores the items as given, nulls included, without checks.
	 */
	StatisticsMenuItems(ActionMenuItem databaseStatisticsItem, ActionMenuItem profilerItem, ActionMenuItem collectionStatisticsItem) {
		this.databaseStatisticsItem = databaseStatisticsItem;
		this.profilerItem = profilerItem;
		this.collectionStatisticsItem = collectionStatisticsItem;
	}

	ActionMenuItem getDatabaseStatisticsItem() {
		return databaseStatisticsItem;
	}

	ActionMenuItem getProfilerItem() {
		return profilerItem;
	}

	ActionMenuItem getCollectionStatisticsItem() {
		return collectionStatisticsItem;
	}
}
