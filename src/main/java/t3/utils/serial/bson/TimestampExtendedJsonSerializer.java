/*
 * Writes either timestamp type as an extended JSON object, with the seconds under t and the
 * increment under i and no configurable format.
 */
package t3.utils.serial.bson;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.DumpOption;

//@formatter:off
/**
 * Writes a timestamp as an extended JSON object.
 *
 * <p>Examples:</p>
 * <pre>
 * {@code 
 *        { "$timestamp" : { "t" : 0, "i" : 0 } }}
 * </pre>
 *
 */
class TimestampExtendedJsonSerializer extends BsonValueSerializer {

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
			// Other types are only logged, leaving the output untouched.
			Logger.warn("Invalid timestamp serialization: " + obj);
			return;
		}

		// Seconds 1500 and increment 3 give { "$timestamp" : { "t" : 1500, "i" : 3 } }; both
		// numbers are plain ints without quotes.
		append(out, "{ \"$timestamp\" : { \"t\" : ");
		append(out, Integer.toString(timestamp));
		append(out, ", \"i\" : ");
		append(out, Integer.toString(increment));
		append(out, " } }");
	}

}
