/*
 * Gives the preferences registry a fixed key, title and help topic for this stored data. The topic
 * groups it with the bookmark and history group entries.
 */
package t3.eldanex.mongodb.app;

import t3.utils.gui.dialogs.prefs.registry.PreferenceEntry;
import t3.utils.gui.dialogs.prefs.topics.HelpTopic;

/**
 * The queries run against each collection: stored data listed on the collection history
 * preferences page. Registered at start-up when collection history is on.
 */
class HistoryEntry implements PreferenceEntry {

	@Override
	public HelpTopic getTopic() {
		return HelpTopic.COLLECTION_HISTORY;
	}

	@Override
	public String getKey() {
		return "collectionHistory";
	}

	@Override
	public String getTitle() {
		return "Collection history";
	}
}
