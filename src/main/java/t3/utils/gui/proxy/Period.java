/*
 * Holds a count paired with a day or month unit, and converts it to and from a "count:unit" string
 * such as "3:Month(s)".
 */
package t3.utils.gui.proxy;

import org.apache.commons.lang3.StringUtils;

public class Period {
	private final int count;
	private final PeriodUnit unit;

	public static boolean isDay(String type) {
		return PeriodUnit.DAY.getValue().equals(type);
	}

	public static boolean isMonth(String type) {
		return PeriodUnit.MONTH.getValue().equals(type);
	}

	public Period(int count, PeriodUnit unit) {
		this.count = count;
		this.unit = unit;
	}

	public int getCount() {
		return count;
	}

	public PeriodUnit getUnit() {
		return unit;
	}

	public static String encode(Period period) {
		return period.count + ":" + period.unit.getValue();
	}

	/**
	 * A blank value yields null. Otherwise the value must contain ':' with an integer before it.
	 * An unknown unit text falls back to DAY, so "3:Week" decodes as 3 days.
	 */
	public static Period decode(String value) {
		if (StringUtils.isBlank(value)) {
			return null;
		}

		int index = value.indexOf(":");
		int count = Integer.parseInt(value.substring(0, index));
		PeriodUnit unit = PeriodUnit.fromString(value.substring(index + 1)).orElse(PeriodUnit.DAY);
		return new Period(count, unit);
	}
}
