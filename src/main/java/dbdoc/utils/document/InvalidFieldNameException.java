package dbdoc.utils.document;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This exception is used to indicate that some field names in a document are
 * invalid, and therefore the document cannot be imported. The
 * {@link Collection}s passed to the constructor as <code>String</code> field
 * names are what result in invalid names, and each is associated with a
 * description of why that key is invalid.
 *
 * @see {@link Unflattener#validateKeys(Collection)}
 *
 */
public class InvalidFieldNameException extends RuntimeException {

	/**
	 * Insertion order fixes the listing order: collisions first, then the '$', '.' and index
	 * lists. A key put twice keeps its first position but takes the later message.
	 */
	protected final Map<String, String> errors = new LinkedHashMap<>();

	public InvalidFieldNameException(Collection<String> invalidStartCharacters,
			Collection<String> containsCharacters, Collection<String> indexBefore0,
			Collection<String> fieldNameCollisions) {
		super("invalid field names for MongoDB");
		fieldNameCollisions
				.forEach(key -> errors.put(key, "field name collision : " + key));
		invalidStartCharacters.forEach(
				key -> errors.put(key, "field names cannot contain '$' : " + key));
		containsCharacters.forEach(
				key -> errors.put(key, "field names cannot contain '.' : " + key));
		indexBefore0.forEach(key -> errors.put(key, "invalid array index in dot notation : " + key));
	}

	/**
	 * @return an unmodifiable map of each invalid field name to the reason it
	 *         is invalid
	 */
	public Map<String, String> getErrors() {
		return Collections.unmodifiableMap(errors);
	}

	@Override
	public String toString() {
		// Prints the message, a blank line, then the map's default text.
		return String.format("%s\n\n%s", getMessage(), errors.toString());
	}
}
