/*
 * Lists the default languages a text index can use. The constant names are the lower-case names
 * stored in the index options, and fullText is the drop-down label. The two lookups translate
 * between them, each a linear scan that returns null when nothing matches, so callers must handle
 * null for unknown or absent values.
 */
package t3.eldanex.gui.index.language;

/**
 * The languages a text index can use as its default language, by the names the server knows.
 */
public enum TextLanguage {
	danish("Danish"), dutch("Dutch"), finnish("Finnish"), french("French"), german("German"),
	hungarian("Hungarian"), italian("Italian"), norwegian("Norwegian"), portuguese("Portuguese"),
	romanian("Romanian"), russian("Russian"), spanish("Spanish"), swedish("Swedish"), turkish("Turkish"),
	none("None");

	private final String fullText;

	TextLanguage(String fullText) {
		this.fullText = fullText;
	}

	/** The name shown in the drop-down. */
	public String getFullText() {
		return fullText;
	}

	/** The language with this server name, or null. */
	public static TextLanguage getLanguageFromName(String name) {
		for (TextLanguage l : values()) {
			// Matching is exact and case-sensitive: "french" finds french, while "French" finds
			// nothing here and belongs to fromFullText.
			if (l.name().equals(name)) {
				return l;
			}
		}
		return null;
	}

	/** The language with this shown name, or null. */
	public static TextLanguage fromFullText(String text) {
		for (TextLanguage l : values()) {
			if (l.fullText.equals(text)) {
				return l;
			}
		}
		return null;
	}
}
