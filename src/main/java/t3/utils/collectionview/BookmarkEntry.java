package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the update dialog.
 */
final class BookmarkEntry extends SelectionAdapter {

	private final CollectionView view;

	BookmarkEntry(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.openUpdateDialog(false);
	}
}
