/*
 * Wraps a long's text as NumberLong(...) using the prefix and suffix base.
 */
package t3.utils.serial.bson;

/** A 64-bit integer as the legacy shell writes it: NumberLong(5). */
class PlainLongSerializer extends WrappedValueSerializer {

	PlainLongSerializer() {
		super("NumberLong(", ")");
	}
}
