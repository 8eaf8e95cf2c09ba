/*
 * Writes binary data, given as a Binary or a raw byte array, as a mongosh Binary.createFromBase64
 * call: the Base64 text first, then the subtype printed unsigned.
 */
package t3.utils.serial.bson;

import java.util.Base64;

import org.bson.types.Binary;

import app.utils.DumpOption;

/** Binary data as mongosh writes it: Binary.createFromBase64("base64", subtype). */
class CompactBinarySerializer extends BsonValueSerializer {

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		// A raw byte array becomes a Binary of the default subtype before it is written.
		Binary b = value instanceof Binary ? (Binary) value : new Binary((byte[]) value);
		append(out, "Binary.createFromBase64(\"" + Base64.getEncoder().encodeToString(b.getData()) + "\", "
				+ (b.getType() & 0xFF) + ")");
	}
}
