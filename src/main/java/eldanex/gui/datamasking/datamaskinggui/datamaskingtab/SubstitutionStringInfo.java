/*
 * Replaces every string with one configured string; values of other types pass through untouched.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Random;

/** Replaces a whole string with a fixed string (empty by default). */
public class SubstitutionStringInfo extends DMConfigurationInfo {

	private String substitutionStringValue = "";

	public String getSubstitutionStringValue() {
		return substitutionStringValue;
	}

	public void setSubstitutionStringValue(String substitutionStringValue) {
		// Null is stored as empty, so masking a string never yields null.
		this.substitutionStringValue = substitutionStringValue == null ? "" : substitutionStringValue;
	}

	@Override
	public Object mask(Object original, Random random) {
		// A null original is not a String, so it comes back as null.
		return original instanceof String ? substitutionStringValue : original;
	}

	@Override
	public String getMethodName() {
		return "Fixed string";
	}
}
