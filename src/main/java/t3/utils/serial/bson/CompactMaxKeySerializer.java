/*
 * Writes the fixed text MaxKey() for every MaxKey value, through ConstantSerializer.
 */
package t3.utils.serial.bson;

/** MaxKey(), as mongosh writes it. */
class CompactMaxKeySerializer extends ConstantSerializer {

	CompactMaxKeySerializer() {
		super("MaxKey()");
	}
}
