package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The Collection menu's analysis items: query profiler, statistics, masking, schema analysis,
 * reschema and compare. An item is null when its feature is not enabled.
 */
record QueryItems(ActionMenuItem queryProfilerItem, ActionMenuItem collectionStatsItem, ActionMenuItem maskCollectionItem,
		ActionMenuItem analyzeSchemaItem, ActionMenuItem reschemaItem, ActionMenuItem compareItem) {
}
