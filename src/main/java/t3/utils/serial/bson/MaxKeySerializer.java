/*
 * Writes the BSON MaxKey value by handing the fixed text MaxKey to the constant writer.
 */
package t3.utils.serial.bson;

/** MaxKey, as the legacy shell reads it. */
class MaxKeySerializer extends ConstantSerializer {

	MaxKeySerializer() {
		super("MaxKey");
	}
}
