/*
 * Describes how a Timestamp is written: the text before and after it, and a
 * TimestampTransformation that says whether it stays a timestamp or becomes a date. Fixed layouts
 * come from the factories, of accepts any triple, and defaults and quoted are aliases for
 * keepAsTimestamp and transformedString. Writers call shouldTransform or isDateOutput to choose
 * between the two outputs. Instances never change after construction.
 */
package t3.utils.serial.bson.writer.format;

/**
 * Template for formatting Timestamp values.
 */
public class TimestampFormat {
	private final String prefix;
	private final String suffix;
	private final TimestampTransformation transformation;
	
	private TimestampFormat(String prefix, String suffix, TimestampTransformation transformation) {
		this.prefix = prefix;
		this.suffix = suffix;
		this.transformation = transformation;
	}
	
	/**
	 * The first three factories differ only in their wrapping text and all keep the timestamp.
	 * transformedString alone selects the DateTime transform.
	 */
	public static TimestampFormat keepAsTimestamp() {
		return new TimestampFormat("Timestamp(", ")", TimestampTransformation.KEEP_AS_TIMESTAMP);
	}
	
	public static TimestampFormat timestampWithTime() {
		return new TimestampFormat("Timestamp({ t: ", " })", TimestampTransformation.KEEP_AS_TIMESTAMP);
	}
	
	/**
	 * The prefix opens two objects and the suffix closes both. Whatever goes between must finish
	 * the "t" member.
	 */
	public static TimestampFormat extendedJsonTimestamp() {
		return new TimestampFormat("{ \"$timestamp\" : { \"t\" : ", " } }", TimestampTransformation.KEEP_AS_TIMESTAMP);
	}
	
	public static TimestampFormat transformedString() {
		// Plain double quotes go around the date text. With TRANSFORM_TO_DATETIME, shouldTransform
		// and isDateOutput both return true for this format.
		return new TimestampFormat("\"", "\"", TimestampTransformation.TRANSFORM_TO_DATETIME);
	}
	
	/** The writers' default: Timestamp(t, i). */
	public static TimestampFormat defaults() {
		// Every factory call returns a new object and no equals is defined, so compare by
		// getTransformation and the prefix and suffix.
		return keepAsTimestamp();
	}

	/** The time as a date in double quotes. */
	public static TimestampFormat quoted() {
		return transformedString();
	}

	/**
	 * No checks are made. A null transformation is stored and makes shouldTransform return false.
	 */
	public static TimestampFormat of(String prefix, String suffix, TimestampTransformation transformation) {
		return new TimestampFormat(prefix, suffix, transformation);
	}
	
	public String getPrefix() { return prefix; }
	public String getSuffix() { return suffix; }
	/**
	 * May return null when of was given null.
	 */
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
	
	/** Same as {@link #shouldTransform()}: the time is written as a date. */
	public boolean isDateOutput() {
		return shouldTransform();
	}

	@Override
	public String toString() {
		// %s prints null parts and a null transformation as null.
		return String.format("TimestampFormat{prefix='%s', suffix='%s', transformation=%s}", 
			prefix, suffix, transformation);
	}
}
