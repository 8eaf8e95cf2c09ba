/*
 * Chooses the text written for an undefined value, either the word undefined or null. fromString
 * maps that text back to its constant and falls back to UNDEFINED for anything else.
 */
package t3.utils.serial.bson.writer.format;

/**
 * Enum to control how Undefined values are represented in ExtJSON output.
 */
public enum UndefinedMode
{
	/**
	 * Use "undefined" in output.
	 */
	UNDEFINED("undefined"),
	
	/**
	 * Convert Undefined values to "null" in output.
	 */
	NULL("null");
	
	private final String representation;
	
	UndefinedMode(String representation) {
		this.representation = representation;
	}
	
	public String getRepresentation() {
		return representation;
	}
	
	/**
	 * Get UndefinedMode from string, defaulting to UNDEFINED
	 * for unknown values.
	 */
	public static UndefinedMode fromString(String value) {
		// This matches the output text, not the constant name, and is case-sensitive. "null" gives
		// NULL, while "NULL", "Null" or a null argument fall back to UNDEFINED.
		for (UndefinedMode rep : values()) {
			if (rep.representation.equals(value)) {
				return rep;
			}
		}
		return UNDEFINED;
	}
}
