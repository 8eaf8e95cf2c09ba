/*
 * Masks booleans by replacing each one with the single configured value, whatever the original
 * was.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Random;

/** Replaces boolean values with a fixed boolean. */
public class BooleanSubstitutionInfo extends DMConfigurationInfo {

	private boolean substitutionValue;

	public boolean getSubstitutionValue() {
		return substitutionValue;
	}

	public void setSubstitutionValue(boolean substitutionValue) {
		this.substitutionValue = substitutionValue;
	}

	@Override
	public Object mask(Object original, Random random) {
		// Any value that is not a Boolean, including null, is returned unchanged; the setting is
		// autoboxed.
		return original instanceof Boolean ? substitutionValue : original;
	}

	@Override
	public String getMethodName() {
		return "Boolean substitution";
	}
}
