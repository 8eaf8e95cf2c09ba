/*
 * Static check of the text index options. It tests the weights, then the two language keys, then
 * the text index version, and returns the first problem found.
 */
package t3.eldanex.gui.index.validation;

import java.util.List;
import java.util.Optional;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.ObjectField;

/**
 * Checks the text index options of an index typed as JSON.
 */
public final class TextOptionsValidator {

	private TextOptionsValidator() {
	}

	/** The first fault of the text options, if any. */
	public static Optional<String> check(DocumentRoot options) {
		DocumentEventListener weights = options.get("weights");
		if (weights != null) {
			if (!(weights instanceof ObjectField)) {
				return Optional.of("\"weights\" must be a document of field weights.");
			}
			// Each weight must be numeric and within 1..99999 inclusive; 0, 100000 or a string
			// fails, and an empty weights document passes.
			for (DocumentEventListener w : (List<DocumentEventListener>) ((ObjectField) weights).getChildren()) {
				if (!(w.getValue() instanceof Number) || ((Number) w.getValue()).doubleValue() < 1
						|| ((Number) w.getValue()).doubleValue() > 99999) {
					return Optional.of("The weight of \"" + w.getName() + "\" must be a number from 1 to 99999.");
				}
			}
		}
		// Both language keys are optional, but each must be a string when present.
		for (String key : new String[] { "default_language", "language_override" }) {
			DocumentEventListener e = options.get(key);
			if (e != null && !(e.getValue() instanceof String)) {
				return Optional.of("\"" + key + "\" must be a string.");
			}
		}
		DocumentEventListener version = options.get("textIndexVersion");
		// Compared after intValue truncation, so 3.7 counts as 3 and passes.
		if (version != null && (!(version.getValue() instanceof Number) || ((Number) version.getValue()).intValue() < 1
				|| ((Number) version.getValue()).intValue() > 3)) {
			return Optional.of("\"textIndexVersion\" must be 1, 2 or 3.");
		}
		return Optional.empty();
	}
}
