/*
 * Writes a Date as the format's prefix, then the instant's ISO-8601 UTC text, then the suffix. The
 * no-argument constructor uses the ISODate("...") format.
 */
package t3.utils.serial.bson;

import java.util.Date;

import app.utils.DumpOption;
import t3.utils.serial.bson.writer.format.DateTimeFormat;

/** A date as its UTC ISO-8601 text between the format's prefix and suffix: ISODate("..."). */
class ShellDateSerializer extends BsonValueSerializer {

	private final DateTimeFormat format;

	ShellDateSerializer() {
		this(DateTimeFormat.isoDate());
	}

	ShellDateSerializer(DateTimeFormat format) {
		this.format = format;
	}

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		append(out, format.getPrefix());
		// Instant.toString always ends in Z, leaves out a zero fraction, and shows milliseconds as
		// three digits after the seconds.
		append(out, ((Date) value).toInstant().toString());
		append(out, format.getSuffix());
	}
}
