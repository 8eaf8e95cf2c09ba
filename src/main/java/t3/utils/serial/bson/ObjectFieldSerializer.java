/*
 * Writes an embedded document field as its name, then its child fields inside braces, one indent
 * level deeper than the braces themselves.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;
import dbdoc.utils.document.ObjectField;

/** An embedded document of a document tree: "name" : { fields }. */
class ObjectFieldSerializer extends DocumentEventSerializer {

	ObjectFieldSerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		ObjectField field = (ObjectField) obj;
		writeName(field, out, hint);
		// Full-path and value-only hints apply only to this field's own name; its children are
		// written with NONE.
		if (hint == DumpOption.FIELD_WITH_FULL_PATHNAME || hint == DumpOption.FIELD_VALUE_ONLY) {
			hint = DumpOption.NONE;
		}
		append(out, "{");
		newLine(out);
		increaseIndent();
		writeElements(out, hint, field.getChildren(), 10);
		newLine(out);
		// The indent is decreased before it is written, so the closing brace lines up with the
		// line that opened the field.
		decreaseIndent();
		indent(out);
		append(out, "}");
	}
}
