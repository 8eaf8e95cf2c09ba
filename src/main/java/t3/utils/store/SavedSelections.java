/*
 * Reads and clears per-source sets of tree node ids, kept as lists in a preference section.
 */
package t3.utils.store;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tree selections (sets of node ids) saved per source key in {@link AppPreferences}.
 */
public class SavedSelections {

	private final PreferenceSection selections;

	SavedSelections(PreferenceSection selections) {
		this.selections = selections;
	}

	/** The ids saved for the source, as a new set, or null when none are saved. */
	public Set get(String sourceKey) {
		Object stored = selections.getValue(sourceKey);
		// A missing entry and a value of another type both read as no saved selection.
		if (!(stored instanceof List)) {
			return null;
		}
		Set<String> ids = new LinkedHashSet<>();
		for (Object id : (List) stored) {
			// Null ids are dropped and the rest turned into strings; order is kept and duplicates
			// collapse, so [1, 2, 1] gives {"1", "2"}.
			if (id != null) {
				ids.add(String.valueOf(id));
			}
		}
		return ids;
	}

	/** Forgets the ids saved for the source. */
	public void clear(String sourceKey) {
		selections.putValue(sourceKey, null);
	}
}
