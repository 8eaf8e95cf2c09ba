/*
 * Static helpers that format instants as "yyyy-MM-dd HH:mm:ss", either in UTC or in the JVM's
 * default zone, and convert instants to a zoned date-time. isValid tells whether an epoch count in
 * a given unit falls within years 1 to 9999.
 */
package t3.utils.time;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

/**
 * Formats instants for display and converts them to a zone.
 */
public final class DateFormats {

	/**
	 * The pattern has no zone or offset, so the text alone does not say which zone it is in.
	 * DateTimeFormatter is immutable, so one shared instance serves all threads.
	 */
	private static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private DateFormats() {
	}

	/** The instant in UTC; callers append the zone name. */
	public static String formatInstant(Instant instant) {
		return DISPLAY.format(instant.atZone(ZoneOffset.UTC));
	}

	/** The instant in this machine's zone. */
	public static String format(Instant instant) {
		return DISPLAY.format(instant.atZone(ZoneId.systemDefault()));
	}

	public static ZonedDateTime toZonedDateTime(Instant instant, ZoneId zone) {
		return instant.atZone(zone);
	}

	public static ZonedDateTime toZoned(Instant instant, ZoneId zone) {
		return toZonedDateTime(instant, zone);
	}

	/** True when the value, in the given unit since the epoch, is a date between years 1 and 9999. */
	public static boolean isValid(long value, TimeUnit unit) {
		try {
			// TimeUnit.toMillis saturates instead of overflowing, so a huge value lands in a far
			// year and fails the range check, and a conversion that throws is caught and counts as
			// invalid. For example, 0 SECONDS gives 1970 and is valid, while -62135596801 SECONDS
			// gives year 0 and is not.
			int year = Instant.ofEpochMilli(unit.toMillis(value)).atZone(ZoneOffset.UTC).getYear();
			return year >= 1 && year <= 9999;
		} catch (DateTimeException | ArithmeticException e) {
			return false;
		}
	}
}
