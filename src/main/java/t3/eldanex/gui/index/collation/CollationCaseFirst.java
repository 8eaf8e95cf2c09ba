/*
 * Supplies the caseFirst option's dropdown entries and checks whether a stored value is a real
 * choice. Each call builds a new insertion-ordered map, so entries keep this order and callers may
 * change their own copy.
 */
package t3.eldanex.gui.index.collation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values of one collation option for the collation dropdown: display label to document value,
 * the first entry, "(not set)", mapping to an empty string.
 */
public final class CollationCaseFirst {

	private CollationCaseFirst() {
	}

	public static Map<String, Object> getCaseFirstMapForDropdown() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("(not set)", "");
		map.put("upper", "upper");
		map.put("lower", "lower");
		map.put("off", "off");
		return map;
	}

	/** Tells whether the value is one of the option's values (not the "(not set)" entry). */
	public static boolean hasCaseFirst(String value) {
		// The empty value behind "(not set)" is excluded first, so hasCaseFirst("") is false,
		// while "off" counts as a choice and gives true.
		return value != null && !"".equals(value) && getCaseFirstMapForDropdown().containsValue(value);
	}
}
