/*
 * Extracts the seconds and the increment from either BSONTimestamp or BsonTimestamp, then writes
 * them between the configured prefix and suffix. When the format asks for dates, the seconds are
 * converted through DateFormats into the zone from AppPreferences and printed with the ISO
 * formatter. Otherwise the raw pair is printed as seconds, a comma, then the increment. The
 * TimestampFormat is fixed at construction and is TimestampFormat.defaults() when none is given.
 */
package t3.utils.serial.bson;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.DumpOption;
import t3.utils.serial.bson.writer.format.TimestampFormat;
import t3.utils.store.AppPreferences;
import t3.utils.time.DateFormats;
import t3.utils.time.DateFormatters;

//@formatter:off
/**
 * Writes a timestamp between the prefix and suffix of its format, either as a
 * date or as time and increment.
 *
 */
class BsonTimestampSerializer extends BsonValueSerializer {
	/**
	 * Read on every write for the prefix, the suffix and the choice between date and pair;
	 * JsonWriters hands in TimestampFormat.quoted() for its quoted writer and lets the other
	 * writers use the defaults.
	 */
	final private TimestampFormat timestampFormat;

	public BsonTimestampSerializer(TimestampFormat timestampFormat) {
		this.timestampFormat = timestampFormat;
	}

	public BsonTimestampSerializer() {
		this.timestampFormat = TimestampFormat.defaults();
	}

	@Override
	public void write(Object obj, StringBuilder out, DumpOption hint) {

		int timestamp = 0;
		int increment = 0;

		if (obj instanceof BSONTimestamp) {
			BSONTimestamp ts = (BSONTimestamp) obj;
			timestamp = ts.getTime();
			increment = ts.getInc();
		} else if (obj instanceof BsonTimestamp) {
			BsonTimestamp ts = (BsonTimestamp) obj;
			timestamp = ts.getTime();
			increment = ts.getInc();
		} else {
			// Any other type is logged and appends nothing, not even the prefix, so the caller's
			// buffer is left as it was.
			Logger.warn("Invalid timestamp serialization: " + obj);
			return;
		}

		append(out, this.timestampFormat.getPrefix());

		if (this.timestampFormat.isDateOutput()) {
			// Seconds that DateFormats.isValid rejects are still written, as their plain decimal
			// number, inside the same prefix and suffix.
			if (DateFormats.isValid(timestamp, TimeUnit.SECONDS)) {
				ZonedDateTime time = DateFormats.toZoned(Instant.ofEpochSecond(timestamp),
						AppPreferences.current().zone());
				append(out, time.format(DateFormatters.iso()));
			} else {
				append(out, String.valueOf(timestamp));
			}
		} else {
			// Pair form: seconds 1500 and increment 3 give "1500, 3"; the increment appears only
			// in this branch and is dropped in date form.
			append(out, Integer.toString(timestamp));
			append(out, ", ");
			append(out, Integer.toString(increment));

		}
		append(out, this.timestampFormat.getSuffix());
	}

}
