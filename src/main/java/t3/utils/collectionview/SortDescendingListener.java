/*
 * Puts a descending _id sort into the sort box and then reruns the query from its first page
 * through RunMenuListener.run.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sorts by _id descending and runs the query.
 */
final class SortDescendingListener extends SelectionAdapter {

	private final CollectionView view;

	SortDescendingListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The sort text must be in place before the run, or the query would use the previous sort.
		view.setSortText("{_id: -1}");
		RunMenuListener.run(view);
	}
}
