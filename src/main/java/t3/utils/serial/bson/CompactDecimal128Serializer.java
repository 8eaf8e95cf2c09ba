/*
 * Supplies WrappedValueSerializer with the prefix and suffix around the decimal's text.
 */
package t3.utils.serial.bson;

/** A decimal as mongosh writes it: Decimal128("1.5"). */
class CompactDecimal128Serializer extends WrappedValueSerializer {

	CompactDecimal128Serializer() {
		super("Decimal128(\"", "\")");
	}
}
