package t3.utils.extjson.settings;

/**
 * Template for formatting Timestamp values.
 */
public class TimestampFormatTemplate {
	private final String prefix;
	private final String suffix;
	private final TimestampTransformation transformation;
	
	private TimestampFormatTemplate(String prefix, String suffix, TimestampTransformation transformation) {
		this.prefix = prefix;
		this.suffix = suffix;
		this.transformation = transformation;
	}
	
	/**
	 * The first three factories differ only in their wrapping text and all keep the timestamp.
	 * transformedString alone selects the DateTime transform.
	 */
	public static TimestampFormatTemplate keepAsTimestamp() {
		return new TimestampFormatTemplate("Timestamp(", ")", TimestampTransformation.KEEP_AS_TIMESTAMP);
	}
	
	public static TimestampFormatTemplate timestampWithTime() {
		return new TimestampFormatTemplate("Timestamp({ t: ", " })", TimestampTransformation.KEEP_AS_TIMESTAMP);
	}
	
	/**
	 * The prefix opens two objects and the suffix closes both. Whatever goes between must finish
	 * the "t" member.
	 */
	public static TimestampFormatTemplate extendedJsonTimestamp() {
		return new TimestampFormatTemplate("{ \"$timestamp\" : { \"t\" : ", " } }", TimestampTransformation.KEEP_AS_TIMESTAMP);
	}
	
	public static TimestampFormatTemplate transformedString() {
		return new TimestampFormatTemplate("\"", "\"", TimestampTransformation.TRANSFORM_TO_DATETIME);
	}
	
	/**
	 * No checks are made. A null transformation is stored and makes shouldTransform return false.
	 */
	public static TimestampFormatTemplate of(String prefix, String suffix, TimestampTransformation transformation) {
		return new TimestampFormatTemplate(prefix, suffix, transformation);
	}
	
	public String getPrefix() { return prefix; }
	public String getSuffix() { return suffix; }
	public TimestampTransformation getTransformation() { return transformation; }
	
	/**
	 * Check if this template should transform timestamps to DateTime format.
	 * 
	 * @return true if timestamps should be transformed
	 */
	public boolean shouldTransform() {
		// The constant is compared directly, so this stays free of NullPointerException even when
		// of() was given null.
		return transformation == TimestampTransformation.TRANSFORM_TO_DATETIME;
	}
	
	@Override
	public String toString() {
		return String.format("TimestampFormatTemplate{prefix='%s', suffix='%s', transformation=%s}", 
			prefix, suffix, transformation);
	}
}
