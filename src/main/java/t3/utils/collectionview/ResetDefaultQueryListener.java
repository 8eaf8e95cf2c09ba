/*
 * Selection handler that calls the view's resetToDefaultQuery on each selection, keeping no state
 * beyond the view.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Restores the collection's default query.
 */
final class ResetDefaultQueryListener extends SelectionAdapter {

	private final CollectionView view;

	ResetDefaultQueryListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.resetToDefaultQuery();
	}
}
