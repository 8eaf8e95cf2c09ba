/*
 * Static checks of the index key and of the general options, each returning the first problem as a
 * user message, or empty when all pass. The key check depends on the server version through
 * IndexType.fromValue.
 */
package t3.eldanex.gui.index.validation;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.ObjectField;
import t3.utils.connman.version.ServerVersion;

/**
 * Checks the key and the general options of an index typed as JSON.
 */
public final class IndexValidator {

	/**
	 * These options must hold a real Boolean; 1 or "true" is refused.
	 */
	private static final Set<String> BOOLEAN_OPTIONS = Set.of("unique", "sparse", "hidden", "background");

	private IndexValidator() {
	}

	/** The first fault of the key, if any: no field, or a field type the server lacks. */
	public static Optional<String> checkFields(DocumentRoot fields, ServerVersion version) {
		List<DocumentEventListener> entries = fields.getElements();
		// An empty key is refused before the per-field checks.
		if (entries.isEmpty()) {
			return Optional.of("The index has no fields.");
		}
		for (DocumentEventListener e : entries) {
			// A value IndexType does not know, or one this server version does not offer, fails
			// here; for example hashed against a 2.2 server.
			if (IndexType.fromValue(e.getValue(), version) == null) {
				return Optional.of("Field \"" + e.getName() + "\" has an index type that is not valid for this server: " + e.getValue());
			}
		}
		return Optional.empty();
	}

	/** The first fault of the general options, if any. */
	public static Optional<String> checkOptions(DocumentRoot options) {
		for (DocumentEventListener e : (List<DocumentEventListener>) options.getElements()) {
			if (BOOLEAN_OPTIONS.contains(e.getName()) && !(e.getValue() instanceof Boolean)) {
				return Optional.of("Option \"" + e.getName() + "\" must be true or false.");
			}
		}
		DocumentEventListener ttl = options.get("expireAfterSeconds");
		// Any Number of 0 or more passes, fractions such as 1.5 included; a negative value or a
		// non-number fails.
		if (ttl != null && (!(ttl.getValue() instanceof Number) || ((Number) ttl.getValue()).doubleValue() < 0)) {
			return Optional.of("Option \"expireAfterSeconds\" must be a number of seconds, 0 or more.");
		}
		DocumentEventListener partial = options.get("partialFilterExpression");
		// The test is on the node's class, not its value: only an ObjectField counts as a
		// document.
		if (partial != null && !(partial instanceof ObjectField)) {
			return Optional.of("Option \"partialFilterExpression\" must be a document.");
		}
		return Optional.empty();
	}
}
