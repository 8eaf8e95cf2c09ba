/*
 * Selection listener that passes a click on to the view's findOne query; it keeps no state besides
 * the view it was given.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Run "findOne(...)".
 */
final class RunFindOneListener extends SelectionAdapter {

	private final CollectionView view;

	RunFindOneListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.runFindOneQuery();
	}
}
