package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a document.
 */
final class IndexGroup extends SelectionAdapter {

	private final CollectionView view;

	IndexGroup(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.insertDocument();
	}
}
