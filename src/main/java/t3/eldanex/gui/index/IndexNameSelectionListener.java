package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/*
 * Selection listener that refreshes the indexes, keeping the selected index name.
 */
class IndexNameSelectionListener extends SelectionAdapter {
	final IndexManagerTab owner;

	IndexNameSelectionListener(IndexManagerTab owner2) {
		super();
		this.owner = owner2;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// With no index selected it refreshes with an empty name.
		owner.refreshIndexes(null != owner.selectedIndex ? owner.selectedIndex.getName() : "");
	}
}
