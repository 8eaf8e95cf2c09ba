/*
 * Keeps display labels for names in one static map that every instance shares. setLabel stores a
 * stripped label or removes the entry, and resolve reads the label back.
 */
package t3.utils.editors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The display labels (aliases) given to names such as collections. Labels are shared by every
 * resolver, so a label set in one place shows everywhere.
 */
public class LabelResolver {

	private static final Map<String, String> LABELS = new ConcurrentHashMap<>();

	/** The label of a name, or null when it has none. */
	public String resolve(String name) {
		// The null check comes first because a ConcurrentHashMap rejects a null key.
		return name == null ? null : LABELS.get(name);
	}

	/** Gives a name a label; a null or blank label removes it. */
	public void setLabel(String name, String label) {
		if (label == null || label.isBlank()) {
			LABELS.remove(name);
		} else {
			LABELS.put(name, label.strip());
		}
	}
}
