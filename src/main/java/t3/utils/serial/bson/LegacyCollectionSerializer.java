/*
 * Always passes NONE to CollectionSerializer, discarding the caller's hint, and uses the default
 * mode without array field names.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;

/** A document that holds an array, as {@link CollectionSerializer} writes it, never cut off. */
class LegacyCollectionSerializer extends CollectionSerializer {

	LegacyCollectionSerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		super.write(obj, out, DumpOption.NONE);
	}
}
