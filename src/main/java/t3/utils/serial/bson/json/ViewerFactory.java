package t3.utils.serial.bson.json;

import java.util.Date;
import java.util.UUID;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;

import app.utils.DumpOption;

/**
 * Writes single values as the shell shows them: ObjectId("..."), ISODate("..."), UUID("..."),
 * quoted strings, plain numbers and booleans.
 */
public class ViewerFactory {
	private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

	public void writeValue(Object value, StringBuilder out, DumpOption option) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof ObjectId) {
			out.append("ObjectId(\"").append(((ObjectId) value).toHexString()).append("\")");
		} else if (value instanceof UUID) {
			out.append("UUID(\"").append(value).append("\")");
		} else if (value instanceof Date) {
			out.append("ISODate(\"").append(((Date) value).toInstant()).append("\")");
		} else if (value instanceof Boolean || value instanceof Integer || value instanceof Double) {
			out.append(value);
		} else {
			// anything else through the driver's shell writer, as the value of a one-field document
			String json = new Document("v", value).toJson(SHELL);
			int start = json.indexOf(':') + 1;
			int end = json.lastIndexOf('}');
			out.append(json.substring(start, end).trim());
		}
	}
}
