/*
 * Shares dragged objects between drag sources and drop targets through one static concurrent map
 * keyed by drag key.
 */
package app.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects being dragged inside the program. A drag source ({@link DragDataSource}) records
 * the dragged object here under a key and puts only the key into the drag; the drop target looks
 * the object up by that key. This works within one process only.
 */
public final class DragDataRegistry {

	/** The key of sources that name none. */
	public static final String DEFAULT_KEY = "app.drag.default";

	/** The dragged objects by key; a later drag with the same key replaces the earlier object. */
	public static final Map<String, Object> DATA_BY_KEY = new ConcurrentHashMap<>();

	private DragDataRegistry() {
	}

	/** The object recorded under the key, or null. */
	public static Object get(String key) {
		// ConcurrentHashMap rejects a null key with an exception, so a null key is answered with
		// null here instead.
		return key == null ? null : DATA_BY_KEY.get(key);
	}
}
