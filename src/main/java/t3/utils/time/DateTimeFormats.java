/*
 * Builds the formatter used for "$date" text, with milliseconds and a zone offset.
 */
package t3.utils.time;

import java.time.format.DateTimeFormatter;

/**
 * The date-time format the JSON writers use for "$date" values.
 */
public final class DateTimeFormats {

	private DateTimeFormats() {
	}

	/** ISO-8601 with milliseconds and the zone offset, e.g. 2024-03-05T10:15:30.000+01:00. */
	public static DateTimeFormatter getDateTimeFormatter() {
		// A new formatter is built on each call. The XXX letters write Z for a zero offset instead
		// of +00:00.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	}
}
