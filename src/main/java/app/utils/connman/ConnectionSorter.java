/*
 * Orders the Connection Manager tree for a JFace viewer. Folders always come before other rows.
 * Two real connections are compared by the chosen column, with the name breaking ties. Any other
 * pair of rows is compared by name, ignoring case. sortBy and clearShortcutSort change the column
 * and direction fields, which compare reads on every call, so the viewer must be refreshed after
 * either call.
 */
package app.utils.connman;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import app.connections.tree.ConnectionNodeBase;
import app.connections.tree.ResourceFolder;
import app.connections.tree.TreeNode;

/**
 * Sorts the Connection Manager's rows: folders first (by name), then connections by the chosen
 * column, up or down.
 */
public class ConnectionSorter extends ViewerComparator {

	SortColumn sortColumn = SortColumn.NAME;
	int sortDirection = SWT.UP;

	/** Sorting by the shortcut column is dropped (that column is going away): back to names. */
	public void clearShortcutSort() {
		sortColumn = SortColumn.NAME;
		sortDirection = SWT.UP;
	}

	/** SWT.UP or SWT.DOWN. */
	public int direction() {
		return sortDirection;
	}

	/** Sorts by {@code column}; the same column again turns the direction round. */
	public void sortBy(SortColumn column) {
		if (sortColumn == column) {
			sortDirection = sortDirection == SWT.UP ? SWT.DOWN : SWT.UP;
		} else {
			sortColumn = column;
			sortDirection = SWT.UP;
		}
	}

	@Override
	public int compare(Viewer viewer, Object a, Object b) {
		boolean folderA = a instanceof ResourceFolder;
		boolean folderB = b instanceof ResourceFolder;
		if (folderA != folderB) {
			// This returns before the direction is applied on the last line of compare, so folders
			// stay on top whether the sort is up or down.
			return folderA ? -1 : 1;
		}
		int result;
		if (a instanceof ConnectionNodeBase && b instanceof ConnectionNodeBase
				&& !((ConnectionNodeBase) a).isPlaceholder() && !((ConnectionNodeBase) b).isPlaceholder()) {
			result = compareConnections((ConnectionNodeBase) a, (ConnectionNodeBase) b);
		} else {
			result = String.CASE_INSENSITIVE_ORDER.compare(name(a), name(b));
		}
		// Down reverses the whole result, including the name tie-break. For example, a
		// LAST_ACCESSED sort down puts the oldest connection first.
		return sortDirection == SWT.DOWN ? -result : result;
	}

	private int compareConnections(ConnectionNodeBase a, ConnectionNodeBase b) {
		Comparator<String> text = String.CASE_INSENSITIVE_ORDER;
		int result;
		switch (sortColumn) {
			case SERVER:
				result = text.compare(ConnectionNodeBase.serverText(a), ConnectionNodeBase.serverText(b));
				break;
			case SECURITY:
				result = text.compare(ConnectionNodeBase.securityText(a), ConnectionNodeBase.securityText(b));
				break;
			case LAST_ACCESSED:
				// Most recent first when sorting up.
				result = Long.compare(b.getInfo().getLastConnected(), a.getInfo().getLastConnected());
				break;
			case QUICK_CONNECT_SHORTCUT:
				// Connections with a shortcut first.
				String sa = ConnectionNodeBase.shortcutText(a);
				String sb = ConnectionNodeBase.shortcutText(b);
				// An empty shortcut sorts after a set one: "" against "F1" gives 1. When both are
				// empty or both are set, the text decides.
				result = sa.isEmpty() == sb.isEmpty() ? text.compare(sa, sb) : (sa.isEmpty() ? 1 : -1);
				break;
			default:
				result = 0;
				break;
		}
		// A column that ties, or a column with no case here, falls back to the connection name.
		return result != 0 ? result : text.compare(a.getName(), b.getName());
	}

	private static String name(Object o) {
		// String.valueOf turns a null name into "null" rather than throwing.
		return o instanceof TreeNode ? String.valueOf(((TreeNode) o).getName()) : String.valueOf(o);
	}
}
