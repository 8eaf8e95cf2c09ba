/*
 * Calls the view's insertDocument on every selection of the widget it is attached to.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a document.
 */
final class AddDocumentListener extends SelectionAdapter {

	private final CollectionView view;

	AddDocumentListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.insertDocument();
	}
}
