/*
 * Selection handler that forwards every selection to the view's editDocument; it holds nothing but
 * the view it was built for.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the selected document.
 */
final class EditDocumentListener extends SelectionAdapter {

	private final CollectionView view;

	EditDocumentListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.editDocument();
	}
}
