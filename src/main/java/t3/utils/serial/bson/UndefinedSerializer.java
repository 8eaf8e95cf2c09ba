/*
 * Writes an undefined value as the text of its UndefinedMode and ignores the value itself. The
 * default mode writes the bare word undefined; NULL mode writes null.
 */
package t3.utils.serial.bson;

import app.utils.DumpOption;
import t3.utils.serial.bson.writer.format.UndefinedMode;

/** Writes undefined as the mode says: undefined, or null. */
class UndefinedSerializer extends BsonValueSerializer {

	private final UndefinedMode mode;

	UndefinedSerializer() {
		this(UndefinedMode.UNDEFINED);
	}

	UndefinedSerializer(UndefinedMode mode) {
		this.mode = mode;
	}

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		append(out, mode.getRepresentation());
	}
}
