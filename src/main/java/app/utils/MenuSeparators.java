/*
 * Reorders a list in place for drag and drop; moveUp and moveDown only delegate to the other two.
 */
package app.utils;

import java.util.List;

/**
 * Moves an element of a list next to another one, as reordering rows by drag and drop or by the
 * context menu does.
 */
public final class MenuSeparators {

	private MenuSeparators() {
	}

	/** Moves {@code moved} right after {@code target}. */
	public static <T> void moveAfter(List<T> list, T moved, T target) {
		// Removing first means the target's index is read from the shortened list. In [a, b, c],
		// moving a after c gives [b, c], finds c at 1 and inserts at 2, giving [b, c, a]. Moving
		// an element onto itself, or one that is not in the list, changes nothing.
		if (moved != target && list.remove(moved)) {
			list.add(list.indexOf(target) + 1, moved);
		}
	}

	/** Moves {@code moved} right before {@code target}. */
	public static <T> void moveBefore(List<T> list, T moved, T target) {
		if (moved != target && list.remove(moved)) {
			list.add(list.indexOf(target), moved);
		}
	}

	/** Moves {@code moved} up to the place of {@code target}, which is above it. */
	public static <T> void moveUp(List<T> list, T moved, T target) {
		moveBefore(list, moved, target);
	}

	/** Moves {@code moved} down to the place of {@code target}, which is below it. */
	public static <T> void moveDown(List<T> list, T moved, T target) {
		moveAfter(list, moved, target);
	}
}
