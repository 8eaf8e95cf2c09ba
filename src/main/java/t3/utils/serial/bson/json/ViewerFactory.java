/*
 * Writes an ObjectId as ObjectId("hex") using its 24-character hex string. It implements
 * writeValue, not write.
 */
package t3.utils.serial.bson.json;

import org.bson.types.ObjectId;

import app.utils.DumpOption;
import t3.utils.serial.bson.BsonValueSerializer;

/**
 * Writes an ObjectId as the shell does: ObjectId("...").
 */
public class ViewerFactory extends BsonValueSerializer {

	@Override
	public void writeValue(Object value, StringBuilder out, DumpOption option) {
		append(out, "ObjectId(\"" + ((ObjectId) value).toHexString() + "\")");
	}
}
