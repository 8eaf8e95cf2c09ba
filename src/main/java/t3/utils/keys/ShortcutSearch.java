package t3.utils.keys;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Performs searching for {@link ActionId} entries.
 */
public class ShortcutSearch {

	/**
	 * @param actions the actions to filter
	 * @param text    the text to search for, case-insensitively, in the description and category path
	 * @return the matching actions
	 */
	public static List filter2(List<ActionId> actions, String text) {
		// Keeps input order; an empty list gives an empty result.
		return actions
				.stream()
				.filter(action -> matchesText(action, text))
				.collect(Collectors.toList())
				;
	}

	/**
	 * Matches if the text occurs in the description or in any category name along the path, e.g.
	 * "file" matches actions under MAIN_MENU_FILE.
	 */
	private static boolean matchesText(ActionId action, String text) {
		List<String> properties = new ArrayList<>();
		properties.add(action.getDescription());
		properties.addAll(action.getCategory().getPath().stream().map(ActionCategory::getDisplayString).collect(Collectors.toList()));

		// containsIgnoreCase returns false for null property or text, so a null text matches
		// nothing.
		return properties.stream().anyMatch(property -> StringUtils.containsIgnoreCase(property, text));
	}

}
