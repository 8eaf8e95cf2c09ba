/*
 * Builds day arithmetic on top of getExpirationDate, where a null date means the licence never
 * ends; isPerpetual and daysUntilExpiry both derive from that one rule.
 */
package t3.common.license;

import java.time.Clock;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * A licence that ends on a date; adds the day arithmetic the licence notices use.
 */
public interface LicenseType3 extends License {

	@Override
	LocalDate getExpirationDate();

	/**
	 * Same as {@link #getExpirationDate()}.
	 */
	default LocalDate getExpiryDate() {
		return getExpirationDate();
	}

	@Override
	default boolean isPerpetual() {
		return getExpirationDate() == null;
	}

	/**
	 * True for licences sold for a short term (renewal is offered a week ahead instead of four).
	 */
	default boolean isShortTerm() {
		return false;
	}

	/**
	 * Whole days from today (per the clock) to the end date: 0 on the last day, negative once it
	 * has passed, {@link Integer#MAX_VALUE} when there is no end date.
	 */
	default int daysUntilExpiry(Clock clock) {
		LocalDate end = getExpirationDate();
		if (end == null) {
			return Integer.MAX_VALUE;
		}
		// Counts calendar days in the clock's zone: an end date three days ahead gives 3, and
		// yesterday gives -1.
		long days = ChronoUnit.DAYS.between(LocalDate.now(clock), end);
		// Clamps the long result into the int range so that far-off dates cannot wrap around on
		// the cast.
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, days));
	}
}
