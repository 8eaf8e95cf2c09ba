package t3.utils.serial.bson;

import app.utils.DumpOption;

/**
 * A JSON writer: writes any value with the serializer registered for its class (see
 * {@link JsonWriters} for the styles).
 */
public interface SchemaPrefetcher {

	/** Appends the value's text to {@code out}. */
	void writeValue(Object value, StringBuilder out, DumpOption hint);

	/** The value's text. */
	default String toJson(Object value) {
		StringBuilder out = new StringBuilder();
		writeValue(value, out, DumpOption.NONE);
		return out.toString();
	}
}
