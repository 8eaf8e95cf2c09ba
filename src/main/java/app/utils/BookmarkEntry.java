/*
 * Formats field values as text for display. Dates are shown as ISO-8601 with milliseconds and an
 * offset in the chosen time zone, ObjectIds as hex, numbers through ValueConverters, and anything
 * else with toString.
 */
package app.utils;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.bson.types.ObjectId;

/**
 * Display options of a document view: how single field values are written for the user (dates in
 * the chosen time zone, ObjectIds as their hex string).
 */
public class BookmarkEntry {
	/**
	 * XXX prints "Z" for a zero offset and "+02:00" style otherwise.
	 */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	private ZoneId zone = ZoneId.of("UTC");

	public ZoneId getZone() {
		return zone;
	}

	public void setZone(ZoneId zone) {
		// Null resets to UTC, so the formatter always has a zone.
		this.zone = zone == null ? ZoneId.of("UTC") : zone;
	}

	/**
	 * The value as text for an editor field; "null" for null.
	 */
	public String toDisplayString(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Date) {
			// For example, the epoch instant shows as 1970-01-01T00:00:00.000Z in UTC and as
			// 1970-01-01T02:00:00.000+02:00 in a +02:00 zone.
			return DATE_FORMAT.format(((Date) value).toInstant().atZone(zone));
		}
		if (value instanceof ObjectId) {
			return ((ObjectId) value).toHexString();
		}
		if (value instanceof Number) {
			return ValueConverters.toText((Number) value);
		}
		return value.toString();
	}
}
