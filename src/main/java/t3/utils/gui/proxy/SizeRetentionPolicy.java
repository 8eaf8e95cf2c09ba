/*
 * Parses and holds a size limit as a count and a binary unit, and converts it to bytes on demand.
 * parse splits the text at its first colon, reads the count as a long and the unit by name, and
 * hands both to the constructor, which rejects negative counts.
 */
package t3.utils.gui.proxy;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * The size limit of the collection history, stored in the preferences as "count:unit" such as
 * "1:GB" or "500:MB" (the same form as {@link Period}). Units are binary: 1 KB = 1024 bytes.
 */
public class SizeRetentionPolicy {

	/** The units a limit may be given in. */
	public enum SizeUnit {
		KB(1024L),
		MB(1024L * 1024),
		GB(1024L * 1024 * 1024),
		TB(1024L * 1024 * 1024 * 1024);

		private final long bytes;

		SizeUnit(long bytes) {
			this.bytes = bytes;
		}

		/** Bytes in one unit. */
		public long getBytes() {
			return bytes;
		}
	}

	private final long count;
	private final SizeUnit unit;

	public SizeRetentionPolicy(long count, SizeUnit unit) {
		// Zero is accepted; a negative count, including one parsed from text such as "-5:MB", is
		// rejected here.
		if (count < 0) {
			throw new IllegalArgumentException("Negative size limit: " + count);
		}
		this.count = count;
		this.unit = unit;
	}

	/**
	 * Reads "count:unit", e.g. "1:GB". The unit is matched without regard to case; a missing unit
	 * means MB. Blank text, a non-numeric count or an unknown unit throws
	 * IllegalArgumentException.
	 */
	public static SizeRetentionPolicy parse(String value) {
		if (StringUtils.isBlank(value)) {
			throw new IllegalArgumentException("No size limit given");
		}
		String text = value.trim();
		int index = text.indexOf(':');
		String countText = index < 0 ? text : text.substring(0, index).trim();
		// No colon means the whole text is the count in MB: "500" gives 500 MB.
		String unitText = index < 0 ? SizeUnit.MB.name() : text.substring(index + 1).trim();
		long count;
		try {
			count = Long.parseLong(countText);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a size limit: " + value, e);
		}
		SizeUnit unit;
		try {
			// Locale.ROOT keeps case folding independent of the default locale; an empty unit, as
			// in "1:", counts as unknown too.
			unit = SizeUnit.valueOf(unitText.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Unknown size unit in: " + value, e);
		}
		return new SizeRetentionPolicy(count, unit);
	}

	public long getCount() {
		return count;
	}

	public SizeUnit getUnit() {
		return unit;
	}

	/** The limit in bytes, e.g. 1073741824 for "1:GB". */
	public long getLimitBytes() {
		// multiplyExact throws ArithmeticException instead of wrapping: "9000000:TB" overflows a
		// long, while "500:MB" gives 524288000.
		return Math.multiplyExact(count, unit.getBytes());
	}
}
