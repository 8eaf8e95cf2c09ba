package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Restores the collection's default query.
 */
final class TreeItem2 extends SelectionAdapter {

	private final CollectionView view;

	TreeItem2(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.resetToDefaultQuery();
	}
}
