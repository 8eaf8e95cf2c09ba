/*
 * Builds a fixed lookup from the event constants of two enums to the quickstart feature that each
 * one marks as tried. The map is filled once by create and wrapped unmodifiable, so callers can
 * only read it. Looking up an event that is not listed gives null.
 */
package t3.eldanex.gui.quickstart;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import t3.utils.progress.ProgressEvent;
import t3.utils.telemetry.TelemetryEvent;

/**
 * Which reported events ({@link TelemetryEvent} and {@link ProgressEvent} constants) mean that a
 * quickstart feature was tried.
 */
public final class FeatureEventMap {

	/** The feature each event stands for; events not in the map stand for none. */
	public static final Map<Enum<?>, FeatureEvent> featuresByEvent = Collections.unmodifiableMap(create());

	/**
	 * Private, so this holder of a static map is never instantiated.
	 */
	private FeatureEventMap() {
	}

	private static Map<Enum<?>, FeatureEvent> create() {
		Map<Enum<?>, FeatureEvent> map = new HashMap<>();
		map.put(TelemetryEvent.FIND_QUERY_EXECUTED, FeatureEvent.QUERY);
		map.put(TelemetryEvent.QUERY_CODE_TAB_OPENED, FeatureEvent.QUERY_CODE);
		// Several events can mark one feature: QUERY_CODE is reached both by opening the query
		// code tab and by generating code, so either one counts.
		map.put(ProgressEvent.QUERY_CODE_GENERATED, FeatureEvent.QUERY_CODE);
		map.put(TelemetryEvent.EXPLAIN_EXECUTED, FeatureEvent.VISUAL_EXPLAIN);
		map.put(TelemetryEvent.SQL_QUERY_EXECUTED, FeatureEvent.SQL_QUERY);
		map.put(TelemetryEvent.INTELLISHELL_SCRIPT_TAB_OPENED, FeatureEvent.INTELLISHELL);
		map.put(TelemetryEvent.SEARCH_TAB_OPENED, FeatureEvent.SEARCH);
		map.put(ProgressEvent.SEARCH_IN_EXECUTED, FeatureEvent.SEARCH);
		map.put(ProgressEvent.BULK_UPDATE, FeatureEvent.BULK_UPDATE);
		map.put(TelemetryEvent.INDEX_CREATED, FeatureEvent.INDEX_MANAGER);
		// INDEX_CREATED and INDEX_ADDED both count as trying the index manager.
		map.put(TelemetryEvent.INDEX_ADDED, FeatureEvent.INDEX_MANAGER);
		map.put(TelemetryEvent.BOOKMARK_ADDED, FeatureEvent.BOOKMARKS);
		map.put(TelemetryEvent.TASK_UNITS_RUN, FeatureEvent.TASKS);
		map.put(TelemetryEvent.DATA_COMPARE_RAN, FeatureEvent.DATA_COMPARE);
		map.put(TelemetryEvent.DATA_MASKING_OPENED, FeatureEvent.DATA_MASKING);
		map.put(TelemetryEvent.MIGRATION_FROM_SQL_OPENED, FeatureEvent.SQL_MIGRATION);
		map.put(TelemetryEvent.MIGRATION_TO_SQL_OPENED, FeatureEvent.SQL_MIGRATION);
		return map;
	}
}
