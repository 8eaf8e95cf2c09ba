/*
 * Handles the run drop-down tool item. A click on the arrow part opens the given menu just below
 * the item. Any other click resets paging and runs the find query through the static run helper,
 * which the sort listeners also call so that they run the query the same way.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.events.ClearQueryListenerHolder;

/**
 * Run: the arrow shows the run menu, the button runs the find query.
 */
final class RunMenuListener extends SelectionAdapter {

	private final CollectionView view;
	private final Menu menu;

	RunMenuListener(CollectionView view, Menu menu) {
		this.view = view;
		this.menu = menu;
	}

	/**
	 * Runs the find query from its first document, as the run shortcut does: the clear-query
	 * listeners are told first and the run is logged against the open bookmark.
	 */
	static void run(CollectionView view) {
		// The clear-query listeners are notified before showPage, so they react before the query
		// runs.
		ClearQueryListenerHolder.getInstance().notifyListeners();
		// The current page size with offset 0 starts the result at its first document, whatever
		// page the user had moved to.
		view.showPage(view.getPageSize(), 0);
		view.logBookmarkExecution();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// SWT sets detail to ARROW only for a click on the drop-down arrow; a click on the button
		// body goes straight to run.
		if (e.detail != SWT.ARROW) {
			run(view);
			return;
		}
		ToolItem item = (ToolItem) e.widget;
		Rectangle bounds = item.getBounds();
		// Item bounds are relative to the tool bar, so the bottom-left corner is converted to
		// display coordinates to place the menu directly under the item.
		menu.setLocation(item.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
		menu.setVisible(true);
	}
}
