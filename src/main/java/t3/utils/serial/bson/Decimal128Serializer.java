/*
 * Supplies WrappedValueSerializer with the NumberDecimal(" prefix and the closing suffix.
 */
package t3.utils.serial.bson;

/** A decimal as the legacy shell writes it: NumberDecimal("1.5"). */
class Decimal128Serializer extends WrappedValueSerializer {

	Decimal128Serializer() {
		super("NumberDecimal(\"", "\")");
	}
}
