/*
 * Orders the index rows by whichever tree column is the current sort column, comparing text
 * case-insensitively and sizes numerically, then reverses the result for descending order.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeColumn;

import t3.eldanex.gui.index.model.IndexModel;

/*
 * Sorts the indexes of the index manager by its sort column; key rows keep their order.
 */
class IndexComparator extends ViewerComparator {
	final IndexManagerTab owner;
	final TreeColumn name;
	final TreeColumn type;
	final TreeColumn properties;
	final TreeColumn size;
	final TreeColumn usage;

	IndexComparator(IndexManagerTab owner, TreeColumn name, TreeColumn type, TreeColumn properties, TreeColumn size,
			TreeColumn usage) {
		this.owner = owner;
		this.name = name;
		this.type = type;
		this.properties = properties;
		this.size = size;
		this.usage = usage;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		TreeColumn column = owner.indexTree.getSortColumn();
		// Returns zero for key rows, which are not IndexModel, and when there is no sort column,
		// so the viewer keeps their order.
		if (column == null || !(e1 instanceof IndexModel) || !(e2 instanceof IndexModel)) {
			return 0;
		}
		IndexModel a = (IndexModel) e1;
		IndexModel b = (IndexModel) e2;
		int result;
		if (column == size) {
			// Sizes are compared as doubles, so 2048 sorts after 512, unlike in a text comparison.
			result = Double.compare(a.getSize().doubleValue(), b.getSize().doubleValue());
		} else if (column == type) {
			result = a.getType().compareToIgnoreCase(b.getType());
		} else if (column == properties) {
			result = a.getProperties().compareToIgnoreCase(b.getProperties());
		} else if (column == usage) {
			result = a.getUsage().compareToIgnoreCase(b.getUsage());
		} else {
			// The name column and any column not listed fall back here; String.valueOf turns a
			// null name into "null" for comparing.
			result = String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
		}
		// SWT.DOWN reverses the result, for example 1 becomes -1, which gives descending order.
		return owner.indexTree.getSortDirection() == SWT.DOWN ? -result : result;
	}
}
