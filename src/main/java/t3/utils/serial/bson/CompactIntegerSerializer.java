/*
 * Supplies WrappedValueSerializer with the Int32( prefix and the closing parenthesis.
 */
package t3.utils.serial.bson;

/** A 32-bit integer as mongosh writes it: Int32(5). */
class CompactIntegerSerializer extends WrappedValueSerializer {

	CompactIntegerSerializer() {
		super("Int32(", ")");
	}
}
