/*
 * Records the array values of a field. Each array is counted, its length is added to a running
 * total, and its elements are fed to a single element node named "[]" down to the depth limit. The
 * total length is the base for measuring the elements' presence.
 */
package t3.schema.analysis;

import java.util.List;

import dbdoc.utils.document.FieldType;

/**
 * The array type of a field in a schema analysis: how long the arrays were and what their
 * elements held (one element node for all elements).
 */
public class ArrayFieldEntry extends FieldEntry {

	/**
	 * One node for the elements of all arrays, with this entry as its parent, so elements at every
	 * position are merged.
	 */
	private final FieldNode element = new FieldNode("[]", this);

	private long totalLength;

	public ArrayFieldEntry(FieldNode field) {
		super(FieldType.ARRAY, field);
	}

	/** The node of the array elements, or null when every array was empty. */
	public FieldNode getElement() {
		// Null also when every array sat at the depth limit, since their elements were never
		// recorded.
		return element.getCount() == 0 ? null : element;
	}

	/** The average number of elements per array. */
	public double getAverageLength() {
		// The total length over the number of values counted. Arrays of lengths 2, 0 and 4 give 6
		// / 3 = 2.0.
		return count == 0 ? 0 : (double) totalLength / count;
	}

	@Override
	void record(Object value, int depth) {
		count++;
		// A value that is not a List is still counted but adds no length.
		if (!(value instanceof List<?> list)) {
			return;
		}
		totalLength += list.size();
		// At the depth limit the length is still added, but the elements are not looked into,
		// which keeps the recursion bounded.
		if (depth >= FieldNode.MAX_DEPTH) {
			return;
		}
		for (Object item : list) {
			element.record(item, depth + 1);
		}
	}

	@Override
	long getChildBase() {
		// The element node's presence is measured against all elements seen, not against the
		// number of arrays.
		return totalLength;
	}
}
