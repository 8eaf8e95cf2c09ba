package t3.utils.gui.dialogs.prefs.registry;

import t3.utils.gui.dialogs.prefs.topics.HelpTopic;

/**
 * A group of settings or stored data that a feature adds to a page of the preferences.
 */
public interface PreferenceEntry {

	/** The page the entry is shown on. */
	HelpTopic getTopic();

	/** A stable key, unique among all entries. */
	String getKey();

	/** The title shown on the page. */
	String getTitle();
}
