/*
 * Writes one field of a document tree. writeName uses the hint to decide whether a name or a full
 * path comes before the value; the value then goes back through the element writer with the same
 * hint.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;
import dbdoc.utils.document.DocumentEventListener;

/**
 * A field of a document tree: "name" : value. An array element is written without its name; the
 * hints ask for the full path as the name, or for the value alone.
 */
class DocumentEventSerializer extends ContainerSerializer {

	DocumentEventSerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		DocumentEventListener field = (DocumentEventListener) obj;
		writeName(field, out, hint);
		elementWriter.writeValue(field.getValue(), out, hint);
	}

	/** Writes the field's name (or full path) and the colon, where the hint and the field want one. */
	void writeName(DocumentEventListener field, StringBuilder out, DumpOption hint) {
		if (hint == DumpOption.FIELD_WITH_FULL_PATHNAME) {
			// The full path wins over every other rule, even for array elements, and is written
			// through the writer with NONE.
			elementWriter.writeValue(field.getFullPath(), out, DumpOption.NONE);
			append(out, " : ");
		} else if (hint != DumpOption.FIELD_VALUE_ONLY && !field.isArrayElement() && field.getName() != null) {
			elementWriter.writeValue(field.getName(), out, DumpOption.NONE);
			append(out, " : ");
		}
	}
}
