/*
 * Selection listener for the save drop-down tool item: the arrow opens the menu it was given,
 * placed below the item, and the button body saves the query directly.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Save query: the arrow shows the save menu, the button saves the query.
 */
final class SaveQueryListener extends SelectionAdapter {

	private final CollectionView view;
	private final Menu menu;

	SaveQueryListener(CollectionView view, Menu menu) {
		this.view = view;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// SWT sets detail to ARROW only for a click on the arrow part of a drop-down item.
		if (e.detail != SWT.ARROW) {
			view.saveQuery();
			return;
		}
		ToolItem item = (ToolItem) e.widget;
		Rectangle bounds = item.getBounds();
		// Bounds are relative to the tool bar; toDisplay turns the item's bottom-left corner into
		// screen coordinates for the menu.
		menu.setLocation(item.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
		menu.setVisible(true);
	}
}
