/*
 * Writes the fixed text MinKey() for every MinKey value, through ConstantSerializer.
 */
package t3.utils.serial.bson;

/** MinKey(), as mongosh writes it. */
class CompactMinKeySerializer extends ConstantSerializer {

	CompactMinKeySerializer() {
		super("MinKey()");
	}
}
