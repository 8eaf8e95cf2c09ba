/*
 * Static check of a collation object field before it is used; it returns the first problem as a
 * message, or empty when the collation passes.
 */
package t3.eldanex.gui.index.validation;

import java.util.Optional;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.ObjectField;

/**
 * Checks the collation option of an index typed as JSON.
 */
public final class CollationValidator {

	private CollationValidator() {
	}

	/** The first fault of the collation, if any: it needs a locale, and a strength from 1 to 5. */
	public static Optional<String> check(ObjectField collation) {
		DocumentEventListener locale = collation.getChildByName("locale");
		if (locale == null || !(locale.getValue() instanceof String)) {
			return Optional.of("A collation needs a \"locale\" string.");
		}
		DocumentEventListener strength = collation.getChildByName("strength");
		// strength is optional, but when present it must be a Number whose integer part is 1..5.
		// intValue truncates, so 5.5 counts as 5 and passes, while 0 or the string "3" fails.
		if (strength != null && (!(strength.getValue() instanceof Number) || ((Number) strength.getValue()).intValue() < 1
				|| ((Number) strength.getValue()).intValue() > 5)) {
			return Optional.of("\"strength\" must be from 1 to 5.");
		}
		return Optional.empty();
	}
}
