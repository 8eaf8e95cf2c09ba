/*
 * Lists the two period units, each tied to the display text that Period uses when encoding.
 */
package t3.utils.gui.proxy;

import java.util.Optional;

public enum PeriodUnit {
	DAY("Day(s)"),
	MONTH("Month(s)");

	final String value;

	PeriodUnit(String value) {
		this.value = value;
	}

	/**
	 * Requires an exact, case-sensitive match on the display text, so "day(s)" or null return
	 * empty.
	 */
	public static Optional<PeriodUnit> fromString(String value) {
		for (PeriodUnit unit : PeriodUnit.values()) {
			if (unit.value.equals(value)) {
				return Optional.of(unit);
			}
		}

		return Optional.empty();
	}

	public String getValue() {
		return value;
	}
}
