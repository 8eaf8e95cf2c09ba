/*
 * Pairs each variant preference with the name it is stored under and the variant used when nothing
 * is stored.
 */
package t3.utils.store.keys;

/**
 * Variant preferences read as strings through {@code AppPreferences.get(PreferenceKey)}: each
 * holds the name of a variant ("A" or "B") of a part of the program. Variant "A" of the feature
 * tour switches the tours off; variant "B" of the global toolbar adds the support links to the
 * Help menu and shows edition-gated menu items disabled.
 */
public enum PreferenceKey {
	/**
	 * Both default to "B", so unless "A" is stored the tours stay on and the global toolbar uses
	 * variant B.
	 */
	GlobalToolbar("globalToolbar", "B"),
	FeatureTour("featureTour", "B");

	private final String key;
	private final String defaultValue;

	PreferenceKey(String key, String defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	/** The name the value is stored under. */
	public String getKey() {
		return key;
	}

	/** The value read when none is stored. */
	public String getDefaultValue() {
		return defaultValue;
	}
}
