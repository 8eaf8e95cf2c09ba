/*
 * Replaces only the objects-and-arrays cut-off hint with NONE before handing the array to
 * DocumentArraySerializer, so other hints, the blob cut-off among them, still apply.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;

/** An array field as {@link DocumentArraySerializer} writes it, never cut off. */
class LegacyArraySerializer extends DocumentArraySerializer {

	LegacyArraySerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		super.write(obj, out, hint == DumpOption.CUT_OFF_BINARY_BLOBS_OBJECTS_ARRAYS ? DumpOption.NONE : hint);
	}
}
