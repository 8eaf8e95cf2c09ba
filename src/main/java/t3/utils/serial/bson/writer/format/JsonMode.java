/*
 * Selects whether extended JSON output gives array elements field names. Each constant carries a
 * description for display, and shouldUseArrayFieldNames is true only for
 * INCLUDE_ARRAY_FIELD_NAMES, so callers branch on that method rather than on the text.
 */
package t3.utils.serial.bson.writer.format;

/**
 * Enum to control whether field names should be generated for array elements
 * in Extended JSON output.
 */
public enum JsonMode
{
	/**
	 * Include field names for array elements in Extended JSON output.
	 */
	INCLUDE_ARRAY_FIELD_NAMES("Include field names even for array elements"),
	
	/**
	 * Omit field names for array elements in Extended JSON output.
	 */
	OMIT_ARRAY_FIELD_NAMES("Omit field names for array elements");
	
	/**
	 * This is display text only; shouldUseArrayFieldNames ignores it.
	 */
	private final String description;
	
	JsonMode(String description) {
		this.description = description;
	}
	
	/**
	 * Returns the human-readable text given to the constant, e.g. "Omit field names for array
	 * elements" for OMIT_ARRAY_FIELD_NAMES.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Get whether field names should be included for array elements.
	 * 
	 * @return true if array elements should include field names
	 */
	public boolean shouldUseArrayFieldNames() {
		// Identity comparison works because enum constants are singletons. Any constant added
		// later returns false here.
		return this == INCLUDE_ARRAY_FIELD_NAMES;
	}
}
