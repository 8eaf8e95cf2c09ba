/*
 * Selection handler that asks the view to open its delete dialog, passing false on every selection
 * and keeping no state beyond the view.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the delete dialog.
 */
final class DeleteDocumentListener extends SelectionAdapter {

	private final CollectionView view;

	DeleteDocumentListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.openDeleteDialog(false);
	}
}
