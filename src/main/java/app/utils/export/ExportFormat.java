package app.utils.export;

/**
 * Text forms a document can be written in.
 */
public enum ExportFormat {
	/** Relaxed JSON over several indented lines. */
	JSON_SIMPLE_MULTILINE,
	/** Shell JSON (ObjectId(...), ISODate(...)) over several indented lines. */
	JSON_MONGO_SHELL
}
