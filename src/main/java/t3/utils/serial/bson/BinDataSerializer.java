/*
 * Writes binary data, given as a Binary or a raw byte array, as a BinData call with the subtype
 * and the Base64 text.
 */
package t3.utils.serial.bson;

import java.util.Base64;

import org.bson.types.Binary;

import app.utils.DumpOption;

/** Binary data as the legacy shell writes it: BinData(subtype, "base64"). */
class BinDataSerializer extends BsonValueSerializer {

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		// A raw array is wrapped with the driver's default subtype. & 0xFF prints the subtype
		// unsigned, so 0x80 prints as 128.
		Binary b = value instanceof Binary ? (Binary) value : new Binary((byte[]) value);
		append(out, "BinData(" + (b.getType() & 0xFF) + ", \"" + Base64.getEncoder().encodeToString(b.getData()) + "\")");
	}
}
