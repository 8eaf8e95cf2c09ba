/*
 * Masks numbers by adding the configured amount.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Random;

/** Adds a fixed amount to number values. */
public class AddNumericValueInfo extends DMConfigurationInfo {

	private double value;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	@Override
	public Object mask(Object original, Random random) {
		// Works in double and converts back: Integer 5 plus 2.5 gives 7.5, which is rounded to
		// Integer 8. Non-numbers pass through.
		return isNumber(original) ? toSameNumberType(original, toDouble(original) + value) : original;
	}

	@Override
	public String getMethodName() {
		return "Add numeric value";
	}
}
