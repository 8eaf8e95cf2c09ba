/*
 * Writes any value's toString, escaped by Escapes, inside double quotes, ignoring the column hint.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;
import t3.utils.text.Escapes;

class EscapedStringSerializer extends BsonValueSerializer {

	@Override
	public void write(Object obj, StringBuilder out, DumpOption columnHint) {
		append(out, "\"");
		append(out, Escapes.INSTANCE.escape(obj.toString()));
		append(out, "\"");
	}
}
