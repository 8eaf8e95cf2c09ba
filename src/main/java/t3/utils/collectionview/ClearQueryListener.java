/*
 * Calls the view's resetQuery on every selection of the widget it is attached to.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the query inputs.
 */
final class ClearQueryListener extends SelectionAdapter {

	private final CollectionView view;

	ClearQueryListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.resetQuery();
	}
}
