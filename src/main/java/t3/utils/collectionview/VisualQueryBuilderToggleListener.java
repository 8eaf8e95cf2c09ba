/*
 * Flips the view's shared visualQueryBuilderVisible flag on each selection, calls the matching
 * shown or hidden hook, and then lays out the builder area again.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides the visual query builder.
 */
final class VisualQueryBuilderToggleListener extends SelectionAdapter {

	private final CollectionView view;

	VisualQueryBuilderToggleListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.visualQueryBuilderVisible = !view.visualQueryBuilderVisible;
		if (view.visualQueryBuilderVisible) {
			view.onQueryBuilderShown();
		} else {
			view.onQueryBuilderHidden();
		}
		// Layout runs last so it sees both the new flag and anything the hook changed.
		view.updateQueryBuilderLayout();
	}
}
