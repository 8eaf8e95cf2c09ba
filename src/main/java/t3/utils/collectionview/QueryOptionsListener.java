/*
 * Selection handler that opens the view's find options dialog, for allowDiskUse and the collation,
 * on every selection.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the find options (allowDiskUse, collation).
 */
final class QueryOptionsListener extends SelectionAdapter {

	private final CollectionView view;

	QueryOptionsListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.openFindOptionsDialog();
	}
}
