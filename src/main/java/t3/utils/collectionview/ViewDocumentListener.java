/*
 * Selection listener that asks the view to show the selected document; it keeps only the view.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Views the selected document.
 */
final class ViewDocumentListener extends SelectionAdapter {

	private final CollectionView view;

	ViewDocumentListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.viewDocument();
	}
}
