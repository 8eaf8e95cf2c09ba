package app.utils.docsview;

/**
 * What a documents view's copy command puts on the clipboard.
 */
public enum CopyKind {
	/** The selected value as plain text. */
	VALUE_AS_TEXT,
	/** The selected value in JSON notation. */
	VALUE,
	/** The selected field as a "name: value" pair. */
	FIELD,
	/** The dotted path of the selected field. */
	FIELD_PATH,
	/** The creation date held in the selected ObjectId. */
	OBJECT_ID_DATE
}
