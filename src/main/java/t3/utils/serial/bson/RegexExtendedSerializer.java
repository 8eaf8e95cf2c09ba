/*
 * Writes a regular expression as an extended JSON object holding $regex and $options. It reuses
 * PatternSerializer.toRegex, so Pattern flags become the same option letters. Only the pattern
 * text is escaped.
 */
package t3.utils.serial.bson;

import org.bson.BsonRegularExpression;

import app.utils.DumpOption;
import t3.utils.text.Escapes;

/** A regular expression in extended JSON: { "$regex" : "...", "$options" : "..." }. */
class RegexExtendedSerializer extends BsonValueSerializer {

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		BsonRegularExpression regex = PatternSerializer.toRegex(value);
		append(out, "{ \"$regex\" : \"" + Escapes.INSTANCE.escape(regex.getPattern()) + "\", \"$options\" : \""
				+ regex.getOptions() + "\" }");
	}
}
