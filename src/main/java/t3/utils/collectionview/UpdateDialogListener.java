/*
 * Selection listener that opens the view's update dialog, always passing false.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the update dialog.
 */
final class UpdateDialogListener extends SelectionAdapter {

	private final CollectionView view;

	UpdateDialogListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.openUpdateDialog(false);
	}
}
