/*
 * Writes an ArrayField as a label, a colon and a bracketed list whose elements sit one indent
 * deeper; the hint decides the label.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;
import dbdoc.utils.document.ArrayField;

class DocumentArraySerializer extends ContainerSerializer {

	DocumentArraySerializer( SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		ArrayField window = (ArrayField) obj;

		// FIELD_WITH_FULL_PATHNAME labels the array with its value instead of its name, and
		// FIELD_VALUE_ONLY drops the label. Otherwise the name is written unless the field omits
		// it. Both special hints are reset to NONE so the elements do not inherit them.
		if (DumpOption.FIELD_WITH_FULL_PATHNAME == hint) {
			this.valueSerializer.write(window.getValue(), out, DumpOption.NONE);
			append(out, " : ");
			hint = DumpOption.NONE;
		} else if (DumpOption.FIELD_VALUE_ONLY == hint) {
			hint = DumpOption.NONE;
		} else if (!window.isNameOmitted()) {
			this.valueSerializer.write(window.getName(), out, hint);
			append(out, " : ");
		}
		append(out, "[");
		newLine(out);
		increaseIndent();
		writeElements(out, hint, window.getElements(), 10);
		newLine(out);
		// The indent drops before the closing bracket so it lines up with the label line.
		decreaseIndent();
		indent(out);
		append(out, "]");
	}

}
