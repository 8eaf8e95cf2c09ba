/*
 * Writes an ArrayDocument's elements as a JSON array, or as an object keyed by index when the
 * JsonMode asks for array field names. Both paths open the bracket and indent, write the elements,
 * then close with a line break and the matching bracket at the outer level.
 */
package t3.utils.serial.bson;

import java.util.List;

import app.utils.DumpOption;
import dbdoc.utils.document.ArrayDocument;
import dbdoc.utils.document.DocumentEventListener;
import t3.utils.serial.bson.writer.format.JsonMode;

/**
 * A document that holds an array: [ elements ], or with array field names
 * { "0" : element, ... }.
 */
class CollectionSerializer extends ContainerSerializer {

	private final JsonMode mode;

	CollectionSerializer(SchemaPrefetcher writer) {
		// Without a mode, arrays are written with square brackets and no index names.
		this(writer, JsonMode.OMIT_ARRAY_FIELD_NAMES);
	}

	CollectionSerializer(SchemaPrefetcher writer, JsonMode mode) {
		super(writer);
		this.mode = mode;
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		List<?> elements = ((ArrayDocument) obj).getElement().getElements();
		if (!mode.shouldUseArrayFieldNames()) {
			append(out, "[");
			newLine(out);
			increaseIndent();
			writeElements(out, hint, elements, 10);
		} else {
			append(out, "{");
			newLine(out);
			increaseIndent();
			for (int i = 0; i < elements.size(); i++) {
				if (i > 0) {
					append(out, ",");
					newLine(out);
				}
				indent(out);
				append(out, "\"" + i + "\" : ");
				// Elements are written value-only, since the index already serves as their name.
				elementWriter.writeValue((DocumentEventListener) elements.get(i), out, DumpOption.FIELD_VALUE_ONLY);
			}
		}
		newLine(out);
		decreaseIndent();
		indent(out);
		// The closing bracket is chosen by the same mode test as the opening one, so the pair
		// always matches.
		append(out, mode.shouldUseArrayFieldNames() ? "}" : "]");
	}
}
