/*
 * Wraps the numeric id of a recorded history action in a small value type. It is made only through
 * fromValue, and it compares, hashes and prints by its number. Equal numbers give equal ids, so
 * ids work as map keys and sort in numeric order.
 */
package app.history.action;

/**
 * Identifies one recorded history action (one change applied to a collection). The number is
 * stored in the {@code action_id} column of the history tables; every row one action wrote
 * carries the same id.
 */
public final class ActionId implements Comparable<ActionId> {

	private final long value;

	private ActionId(long value) {
		this.value = value;
	}

	/** The id stored as {@code value}. */
	public static ActionId fromValue(long value) {
		return new ActionId(value);
	}

	/** The number stored in the database. */
	public long value() {
		return value;
	}

	@Override
	public int compareTo(ActionId other) {
		// Orders by the stored number; for example, id 3 sorts before id 10, which a comparison of
		// their texts would not do.
		return Long.compare(value, other.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ActionId && ((ActionId) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
