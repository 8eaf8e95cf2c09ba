/*
 * Writes a DocumentRoot as a brace block with one child per line at one deeper indent, sending
 * each child back through valueSerializer.
 */
package t3.utils.serial.bson;

import java.util.List;

import app.utils.DumpOption;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;

class DocumentSerializer extends ContainerSerializer {

	DocumentSerializer( SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		DocumentRoot window = (DocumentRoot) obj;

		// only the blob cut-off hints are passed on to the children
		if (hint != DumpOption.CUT_OFF_BINARY_BLOBS
				&& hint != DumpOption.CUT_OFF_BINARY_BLOBS_OBJECTS_ARRAYS) {
			hint = DumpOption.NONE;
		}
		append(out, "{");
		newLine(out);
		increaseIndent();

		// Counts the children so that commas go between them and never after the last one; an
		// empty document still gets its two newlines between the braces.
		int i = 0;

		for (DocumentEventListener child : (List<DocumentEventListener>) window.getElements()) {
			if (i > 0) {
				append(out, ",");
				newLine(out);
			}

			indent(out);
			this.valueSerializer.write(child, out, hint);

			i++;
		}
		newLine(out);
		decreaseIndent();
		indent(out);
		append(out, "}");
	}
}
