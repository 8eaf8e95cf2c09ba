/*
 * Checks on arrays that treat null the same as empty.
 */
package app.utils;

/**
 * Null-safe checks on arrays.
 */
public final class ArrayChecks {

	private ArrayChecks() {
	}

	/** Whether {@code array} is null or has no elements. */
	public static boolean isNullOrEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
}
