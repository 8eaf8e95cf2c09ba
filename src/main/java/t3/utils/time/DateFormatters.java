/*
 * Gives callers the standard ISO-8601 offset date-time formatter.
 */
package t3.utils.time;

import java.time.format.DateTimeFormatter;

/**
 * Shared date-time formatters.
 */
public final class DateFormatters {

	private DateFormatters() {
	}

	/** ISO-8601 with the zone offset, e.g. 2024-03-05T10:15:30+01:00. */
	public static DateTimeFormatter iso() {
		return DateTimeFormatter.ISO_OFFSET_DATE_TIME;
	}
}
