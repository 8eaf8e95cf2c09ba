/*
 * Holds the three lists a compare view reports as public final fields, set once in the
 * constructor; the lists are stored as given, not copied.
 */
package app.utils;

import java.util.List;

import t3.utils.merge.ValuePair;

/**
 * The visible differences of a compare view: values that differ (source, target) and the values
 * found on the left or the right side only.
 */
public class DiffResult {

	public final List<ValuePair> differing;
	public final List leftOnly;
	public final List rightOnly;

	public DiffResult(List<ValuePair> differing, List leftOnly, List rightOnly) {
		this.differing = differing;
		this.leftOnly = leftOnly;
		this.rightOnly = rightOnly;
	}
}
