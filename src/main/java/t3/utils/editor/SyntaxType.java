package t3.utils.editor;

/**
 * Language of the text in a code editor.
 */
public enum SyntaxType {
	/** JSON as the shell writes it (ObjectId(...), ISODate(...), unquoted keys). */
	JAVA_JSON,
	/** Plain text. */
	TEXT
}
