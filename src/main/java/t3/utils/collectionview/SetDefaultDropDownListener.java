/*
 * Selection listener for the default-query drop-down tool item: a click on the arrow opens the
 * given menu under the item, and a click on the body stores the current query as the default.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Set default query: the arrow shows the default-query menu, the button stores the default query.
 */
final class SetDefaultDropDownListener extends SelectionAdapter {

	private final CollectionView view;
	private final Menu menu;

	SetDefaultDropDownListener(CollectionView view, Menu menu) {
		this.view = view;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Any click other than the arrow stores the default at once, without opening the menu.
		if (e.detail != SWT.ARROW) {
			view.saveDefaultQuery();
			return;
		}
		ToolItem item = (ToolItem) e.widget;
		Rectangle bounds = item.getBounds();
		// The item's bottom-left corner, converted from tool-bar to display coordinates, puts the
		// menu directly below the button.
		menu.setLocation(item.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
		menu.setVisible(true);
	}
}
