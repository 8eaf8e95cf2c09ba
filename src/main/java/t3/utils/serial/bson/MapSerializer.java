/*
 * Writes any Map as an object, one entry per line, in the map's own iteration order. Keys are
 * turned into strings and written with NONE; values go through the element writer with whatever
 * hint survives.
 */
package t3.utils.serial.bson;

import java.util.Map;

import app.utils.DumpOption;

/**
 * A map (such as a BSON Document): { "key" : value, ... }, a field a line. Only the cut-off hints
 * reach the values.
 */
class MapSerializer extends ContainerSerializer {

	MapSerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		Map<?, ?> map = (Map<?, ?>) obj;
		// An empty map gives { } and leaves the indentation level untouched.
		if (map.isEmpty()) {
			append(out, "{ }");
			return;
		}
		if (hint != DumpOption.CUT_OFF_BINARY_BLOBS && hint != DumpOption.CUT_OFF_BINARY_BLOBS_OBJECTS_ARRAYS) {
			hint = DumpOption.NONE;
		}
		append(out, "{");
		newLine(out);
		increaseIndent();
		int i = 0;
		for (Map.Entry<?, ?> e : map.entrySet()) {
			// The counter puts a comma before every entry except the first.
			if (i++ > 0) {
				append(out, ",");
				newLine(out);
			}
			indent(out);
			// String.valueOf turns a null key into the text "null".
			elementWriter.writeValue(String.valueOf(e.getKey()), out, DumpOption.NONE);
			append(out, " : ");
			elementWriter.writeValue(e.getValue(), out, hint);
		}
		newLine(out);
		decreaseIndent();
		indent(out);
		append(out, "}");
	}
}
