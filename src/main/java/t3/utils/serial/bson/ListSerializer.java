/*
 * Hands every list to ListValueSerializer with NONE, dropping the caller's hint, so all elements
 * are written.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;

/** A list as {@link ListValueSerializer} writes it, never cut off. */
class ListSerializer extends ListValueSerializer {

	ListSerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		super.write(obj, out, DumpOption.NONE);
	}
}
