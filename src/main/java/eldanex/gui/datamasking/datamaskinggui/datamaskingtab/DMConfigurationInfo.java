/*
 * Base of the masking method settings. Subclasses store their settings in plain fields and
 * implement mask and getMethodName; this class derives copying, equality and map conversion from
 * those fields by reflection. toMap writes the simple class name and every instance field. fromMap
 * rebuilds an instance by loading that name from this package, calling its no-argument constructor
 * and setting the fields found in the map. The static number helpers let numeric methods compute
 * in double and return the original number type.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Date;
import java.util.Random;

/**
 * Settings of one data masking method (the twelve method infos of this package). A method turns
 * a field value into its masked value; values of a type the method does not handle are returned
 * unchanged.
 */
public abstract class DMConfigurationInfo implements Cloneable {

	/**
	 * Returns the masked form of the value.
	 *
	 * @param value  the original field value (never a document or an array)
	 * @param random the random source of the running masking job
	 */
	public abstract Object mask(Object value, Random random);

	/** Short name of the method, as shown in the rule tree. */
	public abstract String getMethodName();

	/** A copy with the same settings. */
	public DMConfigurationInfo copy() {
		try {
			// Object.clone copies fields shallowly, so a reference-typed setting such as a Date is
			// shared with the copy.
			return (DMConfigurationInfo) clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; the exception is wrapped as
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object other) {
		// Requiring the exact same class keeps two different methods with equal fields from being
		// equal; reflectionEquals then compares every field.
		return other != null && other.getClass() == getClass()
				&& org.apache.commons.lang3.builder.EqualsBuilder.reflectionEquals(this, other);
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, so equal settings hash alike.
		return org.apache.commons.lang3.builder.HashCodeBuilder.reflectionHashCode(this);
	}

	/**
	 * The method and its settings as plain data (the method's class name under "method", each
	 * setting under its field name), e.g. for the saved state of a tab.
	 */
	public java.util.Map<String, Object> toMap() {
		java.util.Map<String, Object> ret = new java.util.LinkedHashMap<>();
		ret.put("method", getClass().getSimpleName());
		// getDeclaredFields covers only the concrete class's own fields, in no guaranteed order;
		// fields declared in a superclass are not written.
		for (java.lang.reflect.Field field : getClass().getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(this);
				// Dates are copied so the map does not share the setting's mutable Date.
				ret.put(field.getName(), value instanceof Date ? new Date(((Date) value).getTime()) : value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return ret;
	}

	/** Reads a map written by {@link #toMap()}; null when the method is not known. */
	public static DMConfigurationInfo fromMap(java.util.Map<String, Object> map) {
		Object method = map.get("method");
		// Only a bare class name is accepted, so lookup stays within this package; a missing
		// method or one that is not text gives null.
		if (!(method instanceof String) || ((String) method).contains(".")) {
			return null;
		}
		try {
			Class<?> type = Class.forName(DMConfigurationInfo.class.getPackageName() + "." + method);
			// Rejects classes in this package that are not masking methods.
			if (!DMConfigurationInfo.class.isAssignableFrom(type)) {
				return null;
			}
			// Needs an accessible no-argument constructor; abstract classes fail here and give
			// null.
			DMConfigurationInfo info = (DMConfigurationInfo) type.getDeclaredConstructor().newInstance();
			for (java.lang.reflect.Field field : type.getDeclaredFields()) {
				// Fields absent from the map keep the values their constructor gave them.
				if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && map.containsKey(field.getName())) {
					field.setAccessible(true);
					// A value that cannot be stored in the field makes Field.set throw
					// IllegalArgumentException, so the whole read gives null.
					field.set(info, map.get(field.getName()));
				}
			}
			return info;
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			return null;
		}
	}

	/** Number values keep their Java type where it can hold the result. */
	static Object toSameNumberType(Object original, double result) {
		if (original instanceof Integer) {
			// Math.round returns a long here, which is then narrowed to int, so 7.5 becomes 8.
			return (int) Math.round(result);
		} else if (original instanceof Long) {
			return Math.round(result);
		} else if (original instanceof org.bson.types.Decimal128) {
			// Goes through BigDecimal.valueOf, so the result carries the double's decimal form.
			return new org.bson.types.Decimal128(java.math.BigDecimal.valueOf(result));
		}
		// Every other type, including Float and Short, comes back as a Double.
		return result;
	}

	static double toDouble(Object value) {
		if (value instanceof org.bson.types.Decimal128) {
			// Decimal128 is checked first and read through its own doubleValue.
			return ((org.bson.types.Decimal128) value).doubleValue();
		}
		// Callers check isNumber first; any other value fails the cast here.
		return ((Number) value).doubleValue();
	}

	static boolean isNumber(Object value) {
		return value instanceof Number || value instanceof org.bson.types.Decimal128;
	}
}
