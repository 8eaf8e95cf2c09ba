/*
 * Writes a JavaScript Code value in mongosh form, Code("..."), with its source passed through
 * Escapes.INSTANCE before it is quoted.
 */
package t3.utils.serial.bson;

import org.bson.types.Code;

import app.utils.DumpOption;
import t3.utils.text.Escapes;

/** Code as mongosh writes it: Code("source"), the source escaped. */
class PlainCodeSerializer extends BsonValueSerializer {

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		append(out, "Code(\"" + Escapes.INSTANCE.escape(((Code) value).getCode()) + "\")");
	}
}
