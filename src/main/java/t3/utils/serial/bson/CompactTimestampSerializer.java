/*
 * Accepts both timestamp classes, the legacy BSONTimestamp and BsonTimestamp. It reads the seconds
 * and the increment from whichever it gets and writes them in mongosh's Timestamp form.
 */
package t3.utils.serial.bson;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;

import app.utils.DumpOption;

/** A timestamp as mongosh writes it: Timestamp({ t: 5, i: 2 }). */
class CompactTimestampSerializer extends BsonValueSerializer {

	@Override
	public void write(Object value, StringBuilder out, DumpOption hint) {
		int t;
		int i;
		if (value instanceof BSONTimestamp) {
			t = ((BSONTimestamp) value).getTime();
			i = ((BSONTimestamp) value).getInc();
		} else {
			// Any value that is not a BSONTimestamp is cast to BsonTimestamp, so other types fail
			// with a ClassCastException.
			t = ((BsonTimestamp) value).getTime();
			i = ((BsonTimestamp) value).getInc();
		}
		append(out, "Timestamp({ t: " + t + ", i: " + i + " })");
	}
}
