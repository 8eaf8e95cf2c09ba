/*
 * Writes binary data as standard base64 in double quotes, taken from either a Binary or a raw byte
 * array. The Binary subtype is not written, and any other type throws ClassCastException.
 */
package t3.utils.serial.bson;

import java.util.Base64;

import org.bson.types.Binary;

import app.utils.DumpOption;

/** Binary data as its base64 text in double quotes. */
class QuotedBinarySerializer extends BsonValueSerializer {

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		byte[] data = value instanceof Binary ? ((Binary) value).getData() : (byte[]) value;
		append(out, "\"" + Base64.getEncoder().encodeToString(data) + "\"");
	}
}
