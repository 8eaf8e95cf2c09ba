/*
 * Holds one fixed string given at construction and appends it, ignoring both the value and the
 * hint.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;

/**
 * Writes the same text for every value of its type, such as MinKey.
 */
class ConstantSerializer extends BsonValueSerializer {

	private final String text;

	ConstantSerializer(String text) {
		this.text = text;
	}

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		append(out, text);
	}
}
