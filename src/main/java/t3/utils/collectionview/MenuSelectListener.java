/*
 * Selection handler bound to one ActionBase: each selection of the menu item calls that action's
 * execute, with no check first.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.collectionview.actions.ActionBase;

/**
 * Runs the action of a query box menu item.
 */
final class MenuSelectListener extends SelectionAdapter {

	private final CollectionView view;
	private final ActionBase action;

	MenuSelectListener(CollectionView view, ActionBase action) {
		this.view = view;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		action.execute();
	}
}
