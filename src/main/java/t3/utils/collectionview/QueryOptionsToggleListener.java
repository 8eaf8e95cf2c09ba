/*
 * Flips the row by passing the inverse of the view's queryOptionsExpanded flag to
 * setQueryBuilderExpanded. The flag is read on each click, so the toggle always starts from the
 * view's current state.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides the projection, sort, skip and limit row.
 */
final class QueryOptionsToggleListener extends SelectionAdapter {

	private final CollectionView view;

	QueryOptionsToggleListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.setQueryBuilderExpanded(!view.queryOptionsExpanded);
	}
}
