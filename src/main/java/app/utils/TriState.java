/*
 * Converts between a three-valued setting and a nullable Boolean, in both directions.
 */
package app.utils;

/**
 * A setting that is on, off, or not set (then a default applies); maps to a nullable Boolean.
 */
public enum TriState {
	ON, OFF, UNSET;

	/** ON for true, OFF for false, UNSET for null. */
	public static TriState fromBoolean(Boolean value) {
		if (value == null) {
			return UNSET;
		}
		return value ? ON : OFF;
	}

	/** true for ON, false for OFF, null for UNSET. */
	public Boolean toBoolean() {
		// Inverse of fromBoolean: fromBoolean(x).toBoolean() gives back x for true, false and
		// null.
		switch (this) {
		case ON:
			return Boolean.TRUE;
		case OFF:
			return Boolean.FALSE;
		default:
			return null;
		}
	}
}
