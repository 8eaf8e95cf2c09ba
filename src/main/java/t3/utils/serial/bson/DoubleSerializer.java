/*
 * Writes a finite double with its own toString. NaN or an infinity is written as quoted text, such
 * as "Infinity", because a bare JSON number cannot hold it.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;

/** A double as a JSON number; NaN and the infinities, which JSON has no number for, in quotes. */
class DoubleSerializer extends BsonValueSerializer {

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		double d = ((Number) value).doubleValue();
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			append(out, "\"" + value + "\"");
		} else {
			append(out, value.toString());
		}
	}
}
