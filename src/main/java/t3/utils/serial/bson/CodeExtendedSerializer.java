/*
 * Writes a Code value as an extended JSON $code object, with the source text passed through
 * Escapes before it is quoted.
 */
package t3.utils.serial.bson;

import org.bson.types.Code;

import app.utils.DumpOption;
import t3.utils.text.Escapes;

/** Code in extended JSON: { "$code" : "source" }. */
class CodeExtendedSerializer extends BsonValueSerializer {

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		append(out, "{ \"$code\" : \"" + Escapes.INSTANCE.escape(((Code) value).getCode()) + "\" }");
	}
}
