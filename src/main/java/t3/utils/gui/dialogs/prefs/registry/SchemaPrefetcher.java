package t3.utils.gui.dialogs.prefs.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.utils.gui.dialogs.prefs.topics.HelpTopic;

/**
 * The registry of what features add to the preference pages: features that are switched on
 * register their {@link PreferenceEntry entries} at start-up (collection history registers its
 * history, bookmark and history-group data), and a page lists the entries of its topic in the
 * order they were registered. An entry registered again under the same key replaces the earlier
 * one.
 */
public final class SchemaPrefetcher {

	private static final Map<String, PreferenceEntry> ENTRIES = new LinkedHashMap<>();

	private SchemaPrefetcher() {
	}

	public static synchronized void register(PreferenceEntry entry) {
		if (entry != null) {
			ENTRIES.put(entry.getKey(), entry);
		}
	}

	public static synchronized void unregister(String key) {
		ENTRIES.remove(key);
	}

	/** The entries of a page, in registration order. */
	public static synchronized List<PreferenceEntry> getEntries(HelpTopic topic) {
		List<PreferenceEntry> result = new ArrayList<>();
		for (PreferenceEntry entry : ENTRIES.values()) {
			if (entry.getTopic() == topic) {
				result.add(entry);
			}
		}
		return result;
	}

	/** The entry with the given key, or null. */
	public static synchronized PreferenceEntry getEntry(String key) {
		return ENTRIES.get(key);
	}
}
