package t3.utils.serial.bson;

/** A string escaped in double quotes (as {@link EscapedStringSerializer} writes any value). */
class StringSerializer extends EscapedStringSerializer {
}
