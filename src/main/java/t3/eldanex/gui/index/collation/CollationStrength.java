/*
 * Supplies the strength dropdown entries, where each label maps to an Integer level from 1 to 5
 * after the "(not set)" entry's empty string. The method also checks a stored level, and each call
 * builds a new ordered map.
 */
package t3.eldanex.gui.index.collation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values of one collation option for the collation dropdown: display label to document value,
 * the first entry, "(not set)", mapping to an empty string.
 */
public final class CollationStrength {

	private CollationStrength() {
	}

	public static Map<String, Object> getStrengthMapForDropDownOptions() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("(not set)", "");
		map.put("1 (primary)", 1);
		map.put("2 (secondary)", 2);
		map.put("3 (tertiary)", 3);
		map.put("4 (quaternary)", 4);
		map.put("5 (identical)", 5);
		return map;
	}

	/** Tells whether the value is one of the option's values (not the "(not set)" entry). */
	public static boolean hasStrength(Integer value) {
		// containsValue compares by Integer equality against the levels 1 to 5, so hasStrength(3)
		// is true and both hasStrength(6) and hasStrength(null) are false.
		return value != null && !"".equals(value) && getStrengthMapForDropDownOptions().containsValue(value);
	}
}
