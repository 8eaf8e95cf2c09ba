/*
 * Lists the twelve masking techniques in menu order, pairing each label with a supplier of its
 * default settings. create returns a fresh settings object on every call. of maps existing
 * settings back to their technique by comparing classes.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.function.Supplier;

/**
 * The data masking techniques a rule can use, each with its label and the settings it starts
 * with; the keys of {@link MaskingConfig#getInfos()}.
 */
public enum InitialOperatorSelectionListener {
	MASK_ENTIRE_STRING_BY_FIXED_VALUE("Replace string with a fixed value", SubstitutionStringInfo::new),
	SHOW_FIRST_CHARACTERS("Show first characters only", ShowFirstCharsInfo::new),
	SHOW_LAST_CHARACTERS("Show last characters only", ShowLastCharsInfo::new),
	RANDOM_STRING("Replace letters and digits at random", RandomStringInfo::new),
	REPLACE_REGEX_MATCHES("Replace matches of a pattern", RegexValueInfo::new),
	SUBSTITUTE_NUMBER("Replace number with a number in a range", NumericSubstitutionInfo::new),
	ADD_NUMERIC_VALUE("Add to number", AddNumericValueInfo::new),
	SUBTRACT_NUMERIC_VALUE("Subtract from number", SubtractNumericValueInfo::new),
	FIXED_DATE("Replace date with a fixed date", FixedDateInfo::new),
	RANDOM_DATE("Replace date with a date in a range", RandomDateInfo::new),
	SUBSTITUTE_BOOLEAN("Replace boolean with a fixed value", BooleanSubstitutionInfo::new),
	NEGATE_BOOLEAN_VALUE("Negate booleans at random", NegateBoolValInfo::new);

	private final String label;

	/**
	 * A supplier rather than an instance, so every rule starts with its own settings object.
	 */
	private final Supplier<DMConfigurationInfo> defaults;

	InitialOperatorSelectionListener(String label, Supplier<DMConfigurationInfo> defaults) {
		this.label = label;
		this.defaults = defaults;
	}

	public String getLabel() {
		return label;
	}

	/** The technique's settings as it starts. */
	public DMConfigurationInfo create() {
		return defaults.get();
	}

	/** The technique of the given settings, or null. */
	public static InitialOperatorSelectionListener of(DMConfigurationInfo info) {
		for (InitialOperatorSelectionListener key : values()) {
			// Builds one default object per constant just to read its class. Matching is by exact
			// class, so a null info, or an info whose class is a subclass of a technique's class,
			// gives null.
			if (info != null && key.create().getClass() == info.getClass()) {
				return key;
			}
		}
		return null;
	}
}
