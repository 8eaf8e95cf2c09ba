/*
 * Flattens each document into an ordered map from dotted paths to leaf values, then walks the
 * union of both path sets, keeps the paths the config's field selection lets through, and reports
 * those present on one side only or whose values differ. Equality depends on the kind of value:
 * numbers go through BigDecimal with optional cross-type and tolerance rules, binaries and byte
 * arrays compare by content, dates by milliseconds, and everything else by equals.
 */
package t3.utils.document.compare;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;

import app.compare.ComparisonConfig;
import app.compare.FieldList;
import app.compare.FieldMatch;
import app.compare.FieldSelectionMode;
import app.compare.MatchType;

/**
 * Compares two documents field by field under the rules of a {@link ComparisonConfig}: which
 * fields take part (all, specific ones, all but some), numbers equal across types, a tolerance
 * for floating point numbers, and null counted as missing.
 */
public final class DocComparer {

	private DocComparer() {
	}

	public static boolean documentsEqual(Document a, Document b, ComparisonConfig config) {
		// Two null documents, or a null and an empty one, are equal, because both flatten to no
		// paths.
		return differingFields(a, b, config).isEmpty();
	}

	/**
	 * The dotted paths (array elements by index) whose values differ, including fields present on
	 * one side only, in document order.
	 */
	public static List<String> differingFields(Document a, Document b, ComparisonConfig config) {
		// Example: {a: {b: [1, 2]}} flattens to a.b.0 → 1 and a.b.1 → 2; left paths come first,
		// then right-only paths, which sets the order of the result.
		Map<String, Object> left = flatten(a, config);
		Map<String, Object> right = flatten(b, config);
		Set<String> paths = new LinkedHashSet<>(left.keySet());
		paths.addAll(right.keySet());
		List<String> ret = new ArrayList<>();
		for (String path : paths) {
			if (!included(path, config)) {
				continue;
			}
			boolean inLeft = left.containsKey(path);
			boolean inRight = right.containsKey(path);
			// A path is missing from one map when the field is absent on that side, or is null
			// there and nulls count as missing; both cases are reported.
			if (inLeft != inRight || !valuesEqual(left.get(path), right.get(path), config)) {
				ret.add(path);
			}
		}
		return ret;
	}

	/** The value at a dotted path (array elements by index), or null. */
	public static Object getValue(Document doc, String path) {
		// For "a.1.b", each part steps into a Document by key or into a List by a numeric part; an
		// index past the end, a non-numeric part on a list or a step through a scalar gives null.
		Object current = doc;
		for (String part : path.split("\\.")) {
			if (current instanceof Document) {
				current = ((Document) current).get(part);
			} else if (current instanceof List && part.matches("\\d+")) {
				List<?> list = (List<?>) current;
				int i = Integer.parseInt(part);
				current = i < list.size() ? list.get(i) : null;
			} else {
				return null;
			}
		}
		return current;
	}

	private static Map<String, Object> flatten(Document doc, ComparisonConfig config) {
		Map<String, Object> ret = new LinkedHashMap<>();
		if (doc != null) {
			flatten("", doc, ret, config);
		}
		return ret;
	}

	private static void flatten(String prefix, Object value, Map<String, Object> out, ComparisonConfig config) {
		// Empty documents and lists are not descended into: each becomes the leaf value of its own
		// path and is later compared with equals.
		if (value instanceof Document && !((Document) value).isEmpty()) {
			for (Map.Entry<String, Object> e : ((Document) value).entrySet()) {
				flatten(prefix + e.getKey() + ".", e.getValue(), out, config);
			}
		} else if (value instanceof List && !((List<?>) value).isEmpty()) {
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				flatten(prefix + i + ".", list.get(i), out, config);
			}
		} else {
			// The prefix always ends in a dot, which is cut off here; an empty prefix means the
			// top-level value itself, such as an empty input document, and adds no entry.
			if (prefix.isEmpty() || (value == null && config.isTreatNullAsMissing())) {
				return;
			}
			out.put(prefix.substring(0, prefix.length() - 1), value);
		}
	}

	private static boolean included(String path, ComparisonConfig config) {
		// Any mode other than these two compares every path.
		FieldSelectionMode mode = config.getCompareMode();
		if (mode == FieldSelectionMode.SPECIFIC_FIELDS) {
			return matchesAny(path, config.getComparisonFields());
		} else if (mode == FieldSelectionMode.IGNORE_FIELDS) {
			return !matchesAny(path, config.getIgnoredFields());
		}
		return true;
	}

	private static boolean matchesAny(String path, FieldList fields) {
		for (FieldMatch fm : fields) {
			if (matches(path, fm)) {
				return true;
			}
		}
		return false;
	}

	/** ANY_OCCURRENCE matches the name at any depth; the others match the path from the root. */
	public static boolean matches(String path, FieldMatch fm) {
		// With the name "x", ANY_OCCURRENCE matches "a.x.b" and "x"; otherwise "x" matches "x" and
		// "x.y" but not "xy" or "a.x".
		if (fm.lJ == MatchType.ANY_OCCURRENCE) {
			List<String> parts = Arrays.asList(path.split("\\."));
			return parts.contains(fm.fieldName);
		}
		return path.equals(fm.fieldName) || path.startsWith(fm.fieldName + ".");
	}

	private static boolean valuesEqual(Object a, Object b, ComparisonConfig config) {
		if (isNumber(a) && isNumber(b)) {
			// Integer 1 and Long 1 differ unless numbersEqual is set; with it they compare by
			// value.
			boolean sameType = a.getClass() == b.getClass();
			if (!sameType && !config.isNumbersEqual()) {
				return false;
			}
			if (!isFinite(a) || !isFinite(b)) {
				// NaN and the infinities have no BigDecimal: each equals only itself
				return !isFinite(a) && !isFinite(b) && Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
			}
			BigDecimal x = toBigDecimal(a);
			BigDecimal y = toBigDecimal(b);
			// The tolerance applies when either side is a Double, Float or Decimal128: with
			// tolerance 0.001, 1.0 and 1.0005 are equal, while two integral values always compare
			// exactly.
			if (config.isCompareFloatsWithTolerance() && (isFloating(a) || isFloating(b))) {
				return x.subtract(y).abs().doubleValue() <= config.getFloatComparisonTolerance();
			}
			return x.compareTo(y) == 0;
		}
		if (a instanceof Binary && b instanceof Binary) {
			return ((Binary) a).getType() == ((Binary) b).getType() && Arrays.equals(((Binary) a).getData(), ((Binary) b).getData());
		}
		if (a instanceof byte[] && b instanceof byte[]) {
			return Arrays.equals((byte[]) a, (byte[]) b);
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).getTime() == ((Date) b).getTime();
		}
		return Objects.equals(a, b);
	}

	private static boolean isNumber(Object o) {
		return o instanceof Number || o instanceof Decimal128;
	}

	private static boolean isFloating(Object o) {
		return o instanceof Double || o instanceof Float || o instanceof Decimal128;
	}

	private static boolean isFinite(Object o) {
		return o instanceof Decimal128 ? ((Decimal128) o).isFinite() : !isFloating(o) || Double.isFinite(((Number) o).doubleValue());
	}

	private static BigDecimal toBigDecimal(Object o) {
		if (o instanceof Decimal128) {
			// read from its text: bigDecimalValue() refuses a negative zero, which equals zero
			return new BigDecimal(o.toString());
		} else if (o instanceof Double || o instanceof Float) {
			// valueOf goes through Double.toString, so Double 0.1 becomes exactly 0.1, while a
			// Float is widened first, so 0.1f becomes 0.10000000149011612.
			return BigDecimal.valueOf(((Number) o).doubleValue());
		}
		return BigDecimal.valueOf(((Number) o).longValue());
	}
}
