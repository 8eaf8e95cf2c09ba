/*
 * Selection handler that calls the view's refreshCurrentPage on each selection, keeping no state
 * of its own.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh: reloads the shown page.
 */
final class ReloadPageListener extends SelectionAdapter {

	private final CollectionView view;

	ReloadPageListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.refreshCurrentPage();
	}
}
