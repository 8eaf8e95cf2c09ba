/*
 * Writes any value as its unquoted toString text. A null value throws NullPointerException.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;

/** Writes the value's own text: 5, 1.5, true, NaN. */
class PlainValueSerializer extends BsonValueSerializer {

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		append(out, value.toString());
	}
}
