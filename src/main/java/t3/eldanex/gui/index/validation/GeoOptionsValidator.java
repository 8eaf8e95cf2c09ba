/*
 * Static check of the geo options of an index document; it returns the first problem as a user
 * message, or empty when all pass.
 */
package t3.eldanex.gui.index.validation;

import java.util.Optional;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;

/**
 * Checks the geo index options of an index typed as JSON.
 */
public final class GeoOptionsValidator {

	private GeoOptionsValidator() {
	}

	/** The first fault of the geo options, if any. */
	public static Optional<String> check(DocumentRoot options) {
		Double bits = number(options, "bits");
		Double min = number(options, "min");
		Double max = number(options, "max");
		Double version = number(options, "2dsphereIndexVersion");
		Double bucket = number(options, "bucketSize");
		// Type errors come before range errors. A key that is present but not numeric makes number
		// return null, so this loop reports it, and the range checks below only ever see real
		// numbers.
		for (String key : new String[] { "bits", "min", "max", "2dsphereIndexVersion", "bucketSize" }) {
			if (options.get(key) != null && number(options, key) == null) {
				return Optional.of("\"" + key + "\" must be a number.");
			}
		}
		if (bits != null && (bits < 1 || bits > 32)) {
			return Optional.of("\"bits\" must be from 1 to 32.");
		}
		// Checked only when both bounds are given; equal bounds such as 0 and 0 are refused.
		if (min != null && max != null && min >= max) {
			return Optional.of("\"min\" must be less than \"max\".");
		}
		// Compared as doubles, so 2.5 falls inside 1..3 and passes.
		if (version != null && (version < 1 || version > 3)) {
			return Optional.of("\"2dsphereIndexVersion\" must be 1, 2 or 3.");
		}
		if (bucket != null && bucket <= 0) {
			return Optional.of("\"bucketSize\" must be more than 0.");
		}
		return Optional.empty();
	}

	/**
	 * The key as a double, or null when it is missing or its value is not a Number.
	 */
	private static Double number(DocumentRoot options, String key) {
		DocumentEventListener e = options.get(key);
		return e != null && e.getValue() instanceof Number ? ((Number) e.getValue()).doubleValue() : null;
	}
}
