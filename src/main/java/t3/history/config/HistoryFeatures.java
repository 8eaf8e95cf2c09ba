package t3.history.config;

import app.utils.Feature;
import app.utils.FeatureFlags2;

/**
 * Whether collection history is on: it belongs to the saved queries and history feature, so it
 * needs a licence whose edition includes that feature.
 */
public final class HistoryFeatures {

	private HistoryFeatures() {
	}

	/** True when the licence in force grants collection history. */
	public static boolean isEnabled() {
		return FeatureFlags2.isEnabled(Feature.SAVED_QUERIES_AND_HISTORY);
	}
}
