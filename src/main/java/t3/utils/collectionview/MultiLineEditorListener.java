/*
 * Selection handler that forwards each selection to the view's openQueryJsonEditor, keeping no
 * state beyond the view.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the multi-line query editor.
 */
final class MultiLineEditorListener extends SelectionAdapter {

	private final CollectionView view;

	MultiLineEditorListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.openQueryJsonEditor();
	}
}
