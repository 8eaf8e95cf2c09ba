/*
 * Selection listener that asks the view to store its current query as the default; it keeps no
 * state besides the view.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Stores the current query as the collection's default query.
 */
final class SetDefaultQueryListener extends SelectionAdapter {

	private final CollectionView view;

	SetDefaultQueryListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.saveDefaultQuery();
	}
}
