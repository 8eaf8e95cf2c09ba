/*
 * Selection listener that asks the view to show its last result page; it holds nothing but the
 * view.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the last page of the result.
 */
final class ShowLastPageListener extends SelectionAdapter {

	private final CollectionView view;

	ShowLastPageListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.showLastPage();
	}
}
