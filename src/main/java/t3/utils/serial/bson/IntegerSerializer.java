/*
 * Supplies WrappedValueSerializer with the opening and closing of the $numberInt object.
 */
package t3.utils.serial.bson;

/** A 32-bit integer that keeps its type: { "$numberInt" : "5" }. */
class IntegerSerializer extends WrappedValueSerializer {

	IntegerSerializer() {
		super("{ \"$numberInt\" : \"", "\" }");
	}
}
