package app.utils.docsview;

/**
 * The Enum CopyType.
 */
public enum CopyType {

	/** The value as text. */
	VALUE_AS_TEXT,
	/** The value. */
	VALUE,
	/** The field. */
	FIELD,
	/** The field path. */
	FIELD_PATH,
	/** The object id date. */
	OBJECT_ID_DATE;
}
