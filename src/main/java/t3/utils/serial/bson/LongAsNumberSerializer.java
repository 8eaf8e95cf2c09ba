package t3.utils.serial.bson;

/** A 64-bit integer as a plain number. */
class LongAsNumberSerializer extends PlainValueSerializer {
}
