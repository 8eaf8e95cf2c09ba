package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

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
			return (DMConfigurationInfo) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass()
				&& org.apache.commons.lang3.builder.EqualsBuilder.reflectionEquals(this, other);
	}

	@Override
	public int hashCode() {
		return org.apache.commons.lang3.builder.HashCodeBuilder.reflectionHashCode(this);
	}

	/** Number values keep their Java type where it can hold the result. */
	static Object toSameNumberType(Object original, double result) {
		if (original instanceof Integer) {
			return (int) Math.round(result);
		} else if (original instanceof Long) {
			return Math.round(result);
		} else if (original instanceof org.bson.types.Decimal128) {
			return new org.bson.types.Decimal128(new java.math.BigDecimal(result));
		}
		return result;
	}

	static double toDouble(Object value) {
		if (value instanceof org.bson.types.Decimal128) {
			return ((org.bson.types.Decimal128) value).doubleValue();
		}
		return ((Number) value).doubleValue();
	}

	static boolean isNumber(Object value) {
		return value instanceof Number || value instanceof org.bson.types.Decimal128;
	}
}
