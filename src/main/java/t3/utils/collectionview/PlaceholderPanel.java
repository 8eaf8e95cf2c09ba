package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh: reloads the shown page.
 */
final class PlaceholderPanel extends SelectionAdapter {

	private final CollectionView view;

	PlaceholderPanel(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.refreshCurrentPage();
	}
}
