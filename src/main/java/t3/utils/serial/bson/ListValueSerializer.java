/*
 * Writes a list one element per line, passing each element back through the element writer. Only
 * the two cut-off hints reach the elements; any other hint becomes NONE.
 */
package t3.utils.serial.bson;

import java.util.List;

import app.utils.DumpOption;

/**
 * A list: [ value, ... ], a value a line. With the cut-off hint for objects and arrays only the
 * first 10 values are written, followed by a comment saying how many there are.
 */
class ListValueSerializer extends ContainerSerializer {

	private static final int CUT_OFF = 10;

	ListValueSerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		List<?> list = (List<?>) obj;
		// An empty list is written compactly and leaves the indentation level unchanged.
		if (list.isEmpty()) {
			append(out, "[ ]");
			return;
		}
		boolean cutOff = hint == DumpOption.CUT_OFF_BINARY_BLOBS_OBJECTS_ARRAYS;
		if (!cutOff && hint != DumpOption.CUT_OFF_BINARY_BLOBS) {
			hint = DumpOption.NONE;
		}
		// With the objects-and-arrays cut-off, 25 elements give 10 written ones and a comment
		// saying 10 out of 25.
		int shown = cutOff ? Math.min(CUT_OFF, list.size()) : list.size();
		append(out, "[");
		newLine(out);
		increaseIndent();
		for (int i = 0; i < shown; i++) {
			if (i > 0) {
				append(out, ",");
				newLine(out);
			}
			indent(out);
			elementWriter.writeValue(list.get(i), out, hint);
		}
		// The comment follows the last shown element, on the same line, before the closing
		// bracket's line.
		if (shown < list.size()) {
			append(out, String.format(" // only %s out of %s elements shown", shown, list.size()));
		}
		newLine(out);
		decreaseIndent();
		indent(out);
		append(out, "]");
	}
}
