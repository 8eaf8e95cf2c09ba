/*
 * Always writes the same constant text, whatever value is passed.
 */
package t3.utils.serial.bson;

/** Undefined in extended JSON: { "$undefined" : true }. */
class UndefinedPlainSerializer extends ConstantSerializer {

	UndefinedPlainSerializer() {
		super("{ \"$undefined\" : true }");
	}
}
