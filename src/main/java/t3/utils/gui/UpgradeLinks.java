/*
 * Builds the note from the feature's minimum enabling edition and that edition's display string.
 */
package t3.utils.gui;

import app.utils.Feature;

/**
 * The notes that tell which edition unlocks a feature.
 */
public final class UpgradeLinks {

	private UpgradeLinks() {
	}

	/**
	 * The note for a locked feature, e.g. "Available in the Pro edition and up"; {@code source}
	 * names the place that shows it. "" for no feature.
	 */
	public static String forFeature(Feature feature, String source) {
		if (feature == null) {
			return "";
		}
		return "Available in the " + feature.minimumEnablingEdition().displayString() + " edition and up";
	}
}
