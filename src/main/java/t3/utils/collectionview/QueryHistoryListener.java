/*
 * Selection handler that shows the view's query history, passing an empty string as the filter
 * text.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the query history.
 */
final class QueryHistoryListener extends SelectionAdapter {

	private final CollectionView view;

	QueryHistoryListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.showHistoryWithFilter("");
	}
}
