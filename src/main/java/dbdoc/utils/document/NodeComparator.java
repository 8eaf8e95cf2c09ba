/*
 * Compares two nodes by their names only, treating a missing node or a missing name as an empty
 * name.
 */
package dbdoc.utils.document;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders sibling nodes by name: numeric names (array indexes) by number and before other names,
 * other names alphabetically ignoring case, then exactly.
 */
public class NodeComparator implements Comparator<DocumentEventListener>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(DocumentEventListener a, DocumentEventListener b) {
		String n1 = a == null || a.getName() == null ? "" : a.getName();
		String n2 = b == null || b.getName() == null ? "" : b.getName();
		Long i1 = asIndex(n1);
		Long i2 = asIndex(n2);
		if (i1 != null && i2 != null) {
			// "9" sorts before "10", and both sort before "a".
			return Long.compare(i1, i2);
		}
		if (i1 != null) {
			return -1;
		}
		if (i2 != null) {
			return 1;
		}
		int c = String.CASE_INSENSITIVE_ORDER.compare(n1, n2);
		// Case breaks ties last: "Name" and "name" are equal ignoring case and are then ordered
		// exactly, which gives a consistent total order.
		return c != 0 ? c : n1.compareTo(n2);
	}

	private static Long asIndex(String name) {
		// Empty names are not indexes, and names longer than 18 digits are treated as text so
		// Long.parseLong cannot overflow.
		if (name.isEmpty() || name.length() > 18) {
			return null;
		}
		for (int i = 0; i < name.length(); i++) {
			if (!Character.isDigit(name.charAt(i))) {
				return null;
			}
		}
		return Long.parseLong(name);
	}
}
