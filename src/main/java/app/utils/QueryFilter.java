/*
 * Keeps an ordered map of condition names to values, filled only through the constructor and read
 * back as a fresh map by toMap, so the filter's set of entries never changes after construction.
 */
package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Conditions that select what a query or command returns, in the order they were given.
 */
public class QueryFilter {

	/**
	 * A LinkedHashMap keeps insertion order, so the map from toMap lists conditions in the order
	 * they were given.
	 */
	private final Map<String, Object> conditions = new LinkedHashMap<>();

	public QueryFilter() {
	}

	public QueryFilter(Map<String, ?> conditions) {
		// Copies the entries, so later changes to the caller's map do not reach the filter; a null
		// map makes putAll throw NullPointerException.
		this.conditions.putAll(conditions);
	}

	/** The conditions as a map (a copy), ready to become a BSON document. */
	public Map<String, Object> toMap() {
		// Only the map is copied; the condition values themselves stay shared with the filter.
		return new LinkedHashMap<>(conditions);
	}
}
