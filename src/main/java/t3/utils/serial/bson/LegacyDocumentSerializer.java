/*
 * Passes NONE to DocumentSerializer in place of whatever hint the caller gave, so no cut-off
 * applies.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;

/** A document as {@link DocumentSerializer} writes it, never cut off. */
class LegacyDocumentSerializer extends DocumentSerializer {

	LegacyDocumentSerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		super.write(obj, out, DumpOption.NONE);
	}
}
