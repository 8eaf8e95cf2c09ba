/*
 * Writes a value's toString text between a fixed prefix and suffix. Subclasses such as the
 * NumberLong writer pass only the two strings. The value text is neither quoted nor escaped, so
 * any quotes must be part of the prefix or suffix.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;

/**
 * Writes a value's text between a prefix and a suffix, such as NumberInt(5) or
 * { "$numberDecimal" : "1.5" }.
 */
class WrappedValueSerializer extends BsonValueSerializer {

	private final String prefix;

	private final String suffix;

	WrappedValueSerializer(String prefix, String suffix) {
		this.prefix = prefix;
		this.suffix = suffix;
	}

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		append(out, prefix);
		append(out, value.toString());
		append(out, suffix);
	}
}
