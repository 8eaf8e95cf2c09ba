/*
 * Builds an unmodifiable ordered map from dropdown label to collation locale code once, when the
 * class loads. The map starts with "(not set)" and the simple binary comparison and then adds
 * every listed language labelled with its code. All dropdowns share this one map, so it is
 * read-only.
 */
package t3.eldanex.gui.index.collation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The collation locales the server supports, as shown in the collation dropdown (display label to
 * locale code); the first entry, "(not set)", maps to an empty string.
 */
public final class CollationLocales {

	/**
	 * Keys are the labels exactly as shown, and values are the locale codes to store; the empty
	 * code stands for no locale chosen.
	 */
	public static final Map<String, String> LOCALES;

	static {
		Map<String, String> map = new LinkedHashMap<>();
		map.put("(not set)", "");
		map.put("Simple binary comparison (simple)", "simple");
		// Each pair is a display name followed by its locale code, and the order here becomes the
		// dropdown order after the two fixed entries.
		String[][] locales = {
				{"Afrikaans", "af"}, {"Albanian", "sq"}, {"Amharic", "am"}, {"Arabic", "ar"}, {"Armenian", "hy"},
				{"Assamese", "as"}, {"Azeri", "az"}, {"Bengali", "bn"}, {"Belarusian", "be"}, {"Bosnian", "bs"},
				{"Bulgarian", "bg"}, {"Burmese", "my"}, {"Catalan", "ca"}, {"Cherokee", "chr"},
				{"Chinese", "zh"}, {"Chinese (Traditional)", "zh_Hant"}, {"Croatian", "hr"}, {"Czech", "cs"},
				{"Danish", "da"}, {"Dutch", "nl"}, {"Dzongkha", "dz"}, {"English", "en"},
				{"English (United States)", "en_US"}, {"English (United States, POSIX)", "en_US_POSIX"},
				{"Esperanto", "eo"}, {"Estonian", "et"}, {"Ewe", "ee"}, {"Faroese", "fo"}, {"Filipino", "fil"},
				{"Finnish", "fi"}, {"French", "fr"}, {"French (Canada)", "fr_CA"}, {"Galician", "gl"},
				{"Georgian", "ka"}, {"German", "de"}, {"German (Austria)", "de_AT"}, {"Greek", "el"},
				{"Gujarati", "gu"}, {"Hausa", "ha"}, {"Hawaiian", "haw"}, {"Hebrew", "he"}, {"Hindi", "hi"},
				{"Hungarian", "hu"}, {"Icelandic", "is"}, {"Igbo", "ig"}, {"Indonesian", "id"}, {"Irish", "ga"},
				{"Italian", "it"}, {"Japanese", "ja"}, {"Kalaallisut", "kl"}, {"Kannada", "kn"}, {"Kazakh", "kk"},
				{"Khmer", "km"}, {"Konkani", "kok"}, {"Korean", "ko"}, {"Kyrgyz", "ky"}, {"Lakota", "lkt"},
				{"Lao", "lo"}, {"Latvian", "lv"}, {"Lingala", "ln"}, {"Lithuanian", "lt"},
				{"Lower Sorbian", "dsb"}, {"Luxembourgish", "lb"}, {"Macedonian", "mk"}, {"Malay", "ms"},
				{"Malayalam", "ml"}, {"Maltese", "mt"}, {"Marathi", "mr"}, {"Mongolian", "mn"}, {"Nepali", "ne"},
				{"Northern Sami", "se"}, {"Norwegian Bokmål", "nb"}, {"Norwegian Nynorsk", "nn"}, {"Oriya", "or"},
				{"Oromo", "om"}, {"Pashto", "ps"}, {"Persian", "fa"}, {"Persian (Afghanistan)", "fa_AF"},
				{"Polish", "pl"}, {"Portuguese", "pt"}, {"Punjabi", "pa"}, {"Romanian", "ro"}, {"Russian", "ru"},
				{"Serbian", "sr"}, {"Serbian (Latin)", "sr_Latn"}, {"Sinhala", "si"}, {"Slovak", "sk"},
				{"Slovenian", "sl"}, {"Spanish", "es"}, {"Swahili", "sw"}, {"Swedish", "sv"}, {"Tamil", "ta"},
				{"Telugu", "te"}, {"Thai", "th"}, {"Tongan", "to"}, {"Turkish", "tr"}, {"Ukrainian", "uk"},
				{"Upper Sorbian", "hsb"}, {"Urdu", "ur"}, {"Uyghur", "ug"}, {"Vietnamese", "vi"}, {"Walser", "wae"},
				{"Welsh", "cy"}, {"Yiddish", "yi"}, {"Yoruba", "yo"}, {"Zulu", "zu"}};
		// Adds the code to each label in parentheses, so {"French (Canada)", "fr_CA"} becomes the
		// label "French (Canada) (fr_CA)" mapped to "fr_CA". Labels must stay distinct, because a
		// repeated label would overwrite the earlier entry's value in place instead of adding a
		// row.
		for (String[] locale : locales) {
			map.put(locale[0] + " (" + locale[1] + ")", locale[1]);
		}
		// Any put on LOCALES throws UnsupportedOperationException, so one dropdown cannot change
		// the table for every other user.
		LOCALES = Collections.unmodifiableMap(map);
	}

	/**
	 * The class holds only static data, so it cannot be instantiated.
	 */
	private CollationLocales() {
	}
}
