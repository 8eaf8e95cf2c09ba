/*
 * Passes NONE to MapSerializer whatever the hint, so no value is ever cut off.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;

/** A map as {@link MapSerializer} writes it, never cut off. */
class LegacyMapSerializer extends MapSerializer {

	LegacyMapSerializer(SchemaPrefetcher writer) {
		super(writer);
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {
		super.write(obj, out, DumpOption.NONE);
	}
}
