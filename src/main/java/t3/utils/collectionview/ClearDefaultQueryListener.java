/*
 * Calls the view's clearDefaultQuery on every selection of the widget it is attached to.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the collection's default query.
 */
final class ClearDefaultQueryListener extends SelectionAdapter {

	private final CollectionView view;

	ClearDefaultQueryListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.clearDefaultQuery();
	}
}
