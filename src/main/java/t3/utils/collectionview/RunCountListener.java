/*
 * Selection handler that calls the view's runCountQuery on each selection, keeping no state beyond
 * the view it was built for.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Run "count(...)": counts the documents the query matches.
 */
final class RunCountListener extends SelectionAdapter {

	private final CollectionView view;

	RunCountListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.runCountQuery();
	}
}
