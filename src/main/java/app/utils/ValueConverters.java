/*
 * Static helpers that normalise values between document storage and editors: toValue widens Java
 * types before storing, asNumber reads any field value as a number, and toText formats a number
 * for display.
 */
package app.utils;

import java.math.BigDecimal;
import java.util.Optional;

import org.bson.types.Decimal128;

/**
 * Conversions between the values of document fields and the numbers and text shown in editors.
 */
public final class ValueConverters {

	private ValueConverters() {
	}

	/**
	 * A value as it is stored in a document: small integers as Int32, floats as Double, big decimals
	 * as Decimal128; anything else unchanged.
	 */
	public static Object toValue(Object value) {
		// Widening only: (short) 7 becomes Integer 7; Integer, Long and Double fall through to the
		// last return unchanged.
		if (value instanceof Byte || value instanceof Short) {
			return ((Number) value).intValue();
		}
		if (value instanceof Float) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof BigDecimal) {
			return new Decimal128((BigDecimal) value);
		}
		return value;
	}

	/**
	 * The value as a number: numbers as they are, Decimal128 as BigDecimal, text parsed when it
	 * holds a number; empty otherwise.
	 */
	public static Optional<Number> asNumber(Object value) {
		if (value instanceof Decimal128) {
			return Optional.of(((Decimal128) value).bigDecimalValue());
		}
		if (value instanceof Number) {
			return Optional.of((Number) value);
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			// Whole numbers are tried first, so "42" gives Long 42 while "4.2" fails here and
			// gives Double 4.2; " 5 " gives 5 after the trim, and "abc" gives empty.
			try {
				return Optional.of(Long.valueOf(text));
			} catch (NumberFormatException e) {
				// not a whole number, try a decimal
			}
			try {
				return Optional.of(Double.valueOf(text));
			} catch (NumberFormatException e) {
				return Optional.empty();
			}
		}
		return Optional.empty();
	}

	/**
	 * A number as text; whole doubles without the trailing ".0".
	 */
	public static String toText(Number number) {
		if (number == null) {
			return "";
		}
		if (number instanceof Double || number instanceof Float) {
			double d = number.doubleValue();
			// Examples: 3.0 gives "3" and 2.5 gives "2.5"; 1e15 is too large and gives
			// Double.toString's "1.0E15"; NaN fails the rint test and gives "NaN".
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
		}
		// toPlainString avoids exponent notation: a BigDecimal of 1E+3 gives "1000".
		if (number instanceof BigDecimal) {
			return ((BigDecimal) number).toPlainString();
		}
		return number.toString();
	}
}
