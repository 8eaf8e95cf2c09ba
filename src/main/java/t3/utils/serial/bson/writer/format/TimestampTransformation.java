package t3.utils.serial.bson.writer.format;

/**
 * Enum to control whether Timestamp values should be transformed to
 * extended JSON DateTime format instead of Shell-style format.
 */
public enum TimestampTransformation
{
	/**
	 * Transform Timestamp values to extended JSON DateTime format.
	 */
	TRANSFORM_TO_DATETIME("Transform timestamps to DateTime format"),
	
	/**
	 * Keep Timestamp values in shell-style format.
	 */
	KEEP_AS_TIMESTAMP("Keep timestamps as Timestamp format");
	
	/**
	 * This is display text only; behaviour depends on the constant, never on this string.
	 */
	private final String description;
	
	TimestampTransformation(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Check if this transformation mode should transform timestamps.
	 * 
	 * @return true if timestamps should be transformed to DateTime format
	 */
	public boolean shouldTransform() {
		// Only TRANSFORM_TO_DATETIME returns true. Any constant added later reads as keeping the
		// timestamp.
		return this == TRANSFORM_TO_DATETIME;
	}
}
