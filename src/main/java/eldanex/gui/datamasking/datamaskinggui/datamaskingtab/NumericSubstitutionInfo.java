/*
 * Masks numeric fields with either a fixed number or a random number drawn from a range. The
 * result is converted to the original's numeric type, and non-numbers pass through unchanged.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Random;

/**
 * Replaces number values with a number from a range (from the substitution value up to the
 * upper value); without an upper value, with the substitution value itself. Whole-number values
 * get a whole number.
 */
public class NumericSubstitutionInfo extends DMConfigurationInfo {

	private double substitutionValue;

	private double upperValue;

	/** Whether the upper value is set (primitives keep the saved form plain). */
	private boolean range;

	public double getSubstitutionValue() {
		return substitutionValue;
	}

	public void setSubstitutionValue(double substitutionValue) {
		this.substitutionValue = substitutionValue;
	}

	/** The upper end of the range, or null for a fixed number. */
	public Double getUpperValue() {
		return range ? upperValue : null;
	}

	public void setUpperValue(Double upperValue) {
		// The flag stores whether an upper value was given, so a real 0 can be told apart from an
		// unset one.
		this.range = upperValue != null;
		this.upperValue = upperValue == null ? 0 : upperValue;
	}

	@Override
	public Object mask(Object original, Random random) {
		if (!isNumber(original)) {
			return original;
		}
		if (!range) {
			return toSameNumberType(original, substitutionValue);
		}
		// The bounds are ordered here, so an upper value below the substitution value still gives
		// a valid range.
		double from = Math.min(substitutionValue, upperValue);
		double to = Math.max(substitutionValue, upperValue);
		if (original instanceof Integer || original instanceof Long) {
			// Integer and Long values draw from the whole numbers inside the range. For 1.5 to 4,
			// low is 2 and high is 4, and the value picked is 2, 3 or 4. For 2.2 to 2.8, high 2 is
			// below low 3, so the lower bound 2.2 is used instead.
			long low = (long) Math.ceil(from);
			long high = (long) Math.floor(to);
			return toSameNumberType(original, high < low ? from : low + (long) (random.nextDouble() * (high - low + 1)));
		}
		// Other numeric types get a real number from "from" up to, but not including, "to", since
		// nextDouble is below 1.
		return toSameNumberType(original, from + random.nextDouble() * (to - from));
	}

	@Override
	public String getMethodName() {
		return "Numeric substitution";
	}
}
