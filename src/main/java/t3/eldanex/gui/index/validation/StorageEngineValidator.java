/*
 * Static check that the storageEngine option, when given, is a nested document. Its contents are
 * not looked at, and an absent key passes.
 */
package t3.eldanex.gui.index.validation;

import java.util.Optional;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.ObjectField;

/**
 * Checks the storage engine option of an index typed as JSON.
 */
public final class StorageEngineValidator {

	private StorageEngineValidator() {
	}

	/** A fault when "storageEngine" is there but not a document. */
	public static Optional<String> check(DocumentRoot options) {
		DocumentEventListener engine = options.get("storageEngine");
		// Tested by node class, so a string or a number here fails.
		if (engine != null && !(engine instanceof ObjectField)) {
			return Optional.of("\"storageEngine\" must be a document of engine settings.");
		}
		return Optional.empty();
	}
}
