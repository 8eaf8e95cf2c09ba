package app.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;

/**
 * Text formatting helpers for the user interface: dates, sizes, percentages, singular and plural
 * words, shortened and single-line text, plus reading of text files and of script literals.
 * Formats are English and do not follow the system locale.
 */
public final class DateFormatter {

	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH);

	private static final String[] SIZE_UNITS = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB"};

	/** Ellipsis that {@link #truncate(String, int)} puts in place of the cut text. */
	private static final String ELLIPSIS = "\u2026";

	/** Paths longer than this are shortened in the middle by {@link #formatPath(String)}. */
	private static final int MAX_PATH_LENGTH = 80;

	private DateFormatter() {
	}

	// ---- dates and numbers

	/**
	 * A date as "March 5, 2024"; "" for null.
	 */
	public static String formatDate(LocalDate date) {
		return date == null ? "" : DATE_FORMAT.format(date);
	}

	/**
	 * A value as text for a form or a message: dates as in {@link #formatDate(LocalDate)}, numbers
	 * without needless trailing zeros ("2" rather than "2.0"), anything else by its toString; ""
	 * for null.
	 */
	public static String format(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return formatDate(((Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
		}
		if (value instanceof TemporalAccessor) {
			LocalDate date = toLocalDate((TemporalAccessor) value);
			if (date != null) {
				return formatDate(date);
			}
			return value.toString();
		}
		if (value instanceof Double || value instanceof Float) {
			double number = ((Number) value).doubleValue();
			if (Double.isNaN(number) || Double.isInfinite(number)) {
				return value.toString();
			}
			return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).stripTrailingZeros().toPlainString();
		}
		return value.toString();
	}

	private static LocalDate toLocalDate(TemporalAccessor value) {
		if (value instanceof LocalDate) {
			return (LocalDate) value;
		}
		if (value instanceof LocalDateTime) {
			return ((LocalDateTime) value).toLocalDate();
		}
		if (value instanceof ZonedDateTime) {
			return ((ZonedDateTime) value).toLocalDate();
		}
		if (value instanceof OffsetDateTime) {
			return ((OffsetDateTime) value).toLocalDate();
		}
		if (value instanceof Instant) {
			return ((Instant) value).atZone(ZoneId.systemDefault()).toLocalDate();
		}
		return null;
	}

	/**
	 * A size in bytes with binary units and one decimal: 512 gives "512 bytes", 1536 gives
	 * "1.5 KB".
	 */
	public static String formatSize(long bytes) {
		if (bytes < 1024 && bytes > -1024) {
			return bytes + (Math.abs(bytes) == 1 ? " byte" : " bytes");
		}
		double value = bytes;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.ROOT, "%.1f %s", value, SIZE_UNITS[unit]);
	}

	/** Same as {@link #formatSize(long)}. */
	public static String formatBytes(long bytes) {
		return formatSize(bytes);
	}

	/**
	 * A fraction as a percentage with up to two decimals: 0.125 gives "12.5%".
	 */
	public static String formatPercent(double fraction) {
		DecimalFormat format = new DecimalFormat("#,##0.##%", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		return format.format(fraction);
	}

	// ---- words

	/**
	 * {@code word} when {@code singular}, its English plural otherwise: "Collection" and
	 * "Collections", "Query" and "Queries".
	 */
	public static String pluralize(String word, boolean singular) {
		if (singular || word == null || word.isEmpty()) {
			return word;
		}
		boolean upper = word.equals(word.toUpperCase(Locale.ROOT)) && !word.equals(word.toLowerCase(Locale.ROOT));
		String lower = word.toLowerCase(Locale.ROOT);
		String suffix;
		String stem = word;
		if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
			stem = word.substring(0, word.length() - 1);
			suffix = "ies";
		} else if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch")
				|| lower.endsWith("sh")) {
			suffix = "es";
		} else {
			suffix = "s";
		}
		return stem + (upper ? suffix.toUpperCase(Locale.ROOT) : suffix);
	}

	/** Same as {@link #pluralize(String, boolean)}. */
	public static String singularOrPlural(String word, boolean singular) {
		return pluralize(word, singular);
	}

	/**
	 * {@code word} for a count of one, its plural for any other count: ("error", 2) gives
	 * "errors".
	 */
	public static String pluralize(String word, int count) {
		return pluralize(word, count == 1);
	}

	/**
	 * The count followed by the word in the matching number: (3, "export unit") gives
	 * "3 export units".
	 */
	public static String pluralize(int count, String word) {
		return count + " " + pluralize(word, count);
	}

	// ---- shortening and cleaning text

	/**
	 * At most {@code maxLength} characters, the last one an ellipsis when text was cut; "" for null
	 * or a length below one.
	 */
	public static String truncate(String text, int maxLength) {
		if (text == null || maxLength <= 0) {
			return "";
		}
		if (text.length() <= maxLength) {
			return text;
		}
		return text.substring(0, maxLength - 1) + ELLIPSIS;
	}

	/**
	 * At most {@code maxLength} characters, ending in "..." when text was cut; "" for null.
	 */
	public static String abbreviate(String text, int maxLength) {
		if (text == null || maxLength <= 0) {
			return "";
		}
		if (text.length() <= maxLength) {
			return text;
		}
		if (maxLength < 4) {
			return text.substring(0, maxLength);
		}
		return StringUtils.abbreviate(text, maxLength);
	}

	/**
	 * The text on one line: each run of line breaks, with the blanks around it, becomes one space.
	 */
	public static String toSingleLine(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("[ \\t]*(\\r\\n|[\\r\\n\\u2028\\u2029])+[ \\t]*", " ").trim();
	}

	/**
	 * The text without line breaks, tabs and other control characters; "" for null. Used on typed
	 * and pasted input and on store key prefixes.
	 */
	public static String normalize(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isISOControl(c) && c != '\u2028' && c != '\u2029') {
				out.append(c);
			}
		}
		return out.toString();
	}

	/** Same as {@link #normalize(String)}, for names typed into a text box. */
	public static String sanitize(String text) {
		return normalize(text);
	}

	/**
	 * The value's text, "" for null.
	 */
	public static String asString(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * A file path for a message, shortened in the middle when very long; "" for null.
	 */
	public static String formatPath(String path) {
		if (path == null) {
			return "";
		}
		return StringUtils.abbreviateMiddle(path, "...", MAX_PATH_LENGTH);
	}

	/**
	 * Start (inclusive) and end (exclusive) of each occurrence of {@code target} in {@code text},
	 * left to right and not overlapping: "ab" in "xabab" gives (1,3) and (3,5).
	 */
	public static List<Pair<Integer, Integer>> findOccurrences(String text, String target) {
		List<Pair<Integer, Integer>> result = new ArrayList<>();
		if (text == null || target == null || target.isEmpty()) {
			return result;
		}
		int from = 0;
		int index;
		while ((index = text.indexOf(target, from)) >= 0) {
			result.add(new Pair<>(index, index + target.length()));
			from = index + target.length();
		}
		return result;
	}

	// ---- reading

	/**
	 * A buffered reader over a text stream. A byte order mark selects UTF-8 or UTF-16 and is
	 * skipped; without one the text is read as UTF-8. With {@code strict} set, malformed input
	 * fails the read; otherwise it becomes the replacement character.
	 */
	public static Reader newReader(InputStream in, boolean strict) throws IOException {
		BOMInputStream bomStream = BOMInputStream.builder()
				.setInputStream(in)
				.setByteOrderMarks(ByteOrderMark.UTF_8, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_16BE)
				.setInclude(false)
				.get();
		String bomCharset = bomStream.getBOMCharsetName();
		Charset charset = bomCharset == null ? StandardCharsets.UTF_8 : Charset.forName(bomCharset);
		CodingErrorAction action = strict ? CodingErrorAction.REPORT : CodingErrorAction.REPLACE;
		CharsetDecoder decoder = charset.newDecoder().onMalformedInput(action).onUnmappableCharacter(action);
		return new BufferedReader(new InputStreamReader(bomStream, decoder));
	}

	// ---- script values

	/**
	 * The value of a script literal: a quoted string ('a', "a" or `a`, escapes resolved), a number
	 * (Integer, Long or Double), true, false, or null (also for undefined). Any other text is
	 * returned as it is.
	 */
	public static Object parseLiteral(String literal) {
		if (literal == null) {
			return null;
		}
		String text = literal.trim();
		if (text.length() >= 2) {
			char first = text.charAt(0);
			char last = text.charAt(text.length() - 1);
			if ((first == '\'' || first == '"' || first == '`') && last == first) {
				return unescapeScriptString(text.substring(1, text.length() - 1));
			}
		}
		switch (text) {
		case "true":
			return Boolean.TRUE;
		case "false":
			return Boolean.FALSE;
		case "null":
		case "undefined":
			return null;
		default:
			break;
		}
		try {
			if (text.matches("[+-]?\\d+")) {
				long value = Long.parseLong(text);
				if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
					return (int) value;
				}
				return value;
			}
			if (text.matches("[+-]?0[xX][0-9a-fA-F]+")) {
				boolean negative = text.startsWith("-");
				long value = Long.parseLong(text.replaceFirst("^[+-]?0[xX]", ""), 16);
				return negative ? -value : value;
			}
			if (text.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
				return Double.parseDouble(text);
			}
		} catch (NumberFormatException e) {
			return text;
		}
		return text;
	}

	private static String unescapeScriptString(String body) {
		StringBuilder out = new StringBuilder(body.length());
		for (int i = 0; i < body.length(); i++) {
			char c = body.charAt(i);
			if (c != '\\' || i + 1 >= body.length()) {
				out.append(c);
				continue;
			}
			char next = body.charAt(++i);
			switch (next) {
			case 'n':
				out.append('\n');
				break;
			case 'r':
				out.append('\r');
				break;
			case 't':
				out.append('\t');
				break;
			case 'b':
				out.append('\b');
				break;
			case 'f':
				out.append('\f');
				break;
			case 'v':
				out.append('\u000b');
				break;
			case '0':
				out.append('\0');
				break;
			case 'x':
				if (isHex(body, i + 1, 2)) {
					out.append((char) Integer.parseInt(body.substring(i + 1, i + 3), 16));
					i += 2;
				} else {
					out.append(next);
				}
				break;
			case 'u':
				if (isHex(body, i + 1, 4)) {
					out.append((char) Integer.parseInt(body.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					out.append(next);
				}
				break;
			case '\r':
				// A backslash before a line break continues the string on the next line.
				if (i + 1 < body.length() && body.charAt(i + 1) == '\n') {
					i++;
				}
				break;
			case '\n':
				break;
			default:
				out.append(next);
				break;
			}
		}
		return out.toString();
	}

	private static boolean isHex(String text, int start, int count) {
		if (start + count > text.length()) {
			return false;
		}
		for (int i = start; i < start + count; i++) {
			if (Character.digit(text.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A value computed by the script interpreter as a name: null stays null, whole numbers lose
	 * their ".0" (2.0 gives "2"), anything else gives its text.
	 */
	public static String valueToText(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Double || value instanceof Float) {
			double number = ((Number) value).doubleValue();
			if (number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 1e15) {
				return Long.toString((long) number);
			}
		}
		return value.toString();
	}
}
