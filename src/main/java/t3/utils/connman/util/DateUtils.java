/*
 * Builds lenient dates by adding months, then days, to 1 January of the given year.
 */
package t3.utils.connman.util;

import java.time.LocalDate;

/**
 * Date helpers.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * Builds a date leniently, as {@code java.util.Calendar} does: a day or month outside its range
	 * rolls over into the neighbouring month or year. Day 0 is the last day of the month before,
	 * so {@code of(2023, 4, 0)} is 31 March 2023.
	 */
	public static LocalDate of(int year, int month, int day) {
		// Example: of(y, 13, 1) adds 12 months to 1 January of y, giving 1 January of y+1.
		return LocalDate.of(year, 1, 1).plusMonths(month - 1L).plusDays(day - 1L);
	}
}
