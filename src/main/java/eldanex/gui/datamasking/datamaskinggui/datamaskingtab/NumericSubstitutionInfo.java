package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Random;

/** Replaces number values with a fixed number. */
public class NumericSubstitutionInfo extends DMConfigurationInfo {

	private double substitutionValue;

	public double getSubstitutionValue() {
		return substitutionValue;
	}

	public void setSubstitutionValue(double substitutionValue) {
		this.substitutionValue = substitutionValue;
	}

	@Override
	public Object mask(Object original, Random random) {
		return isNumber(original) ? toSameNumberType(original, substitutionValue) : original;
	}

	@Override
	public String getMethodName() {
		return "Numeric substitution";
	}
}
