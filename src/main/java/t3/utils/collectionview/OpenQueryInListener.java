/*
 * Drops the given menu down from the tool item that was clicked.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Open query in: shows the menu of tools the query can be opened in.
 */
final class OpenQueryInListener extends SelectionAdapter {

	private final CollectionView view;
	private final Menu menu;

	OpenQueryInListener(CollectionView view, Menu menu) {
		this.view = view;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ToolItem item = (ToolItem) e.widget;
		Rectangle bounds = item.getBounds();
		// The item's bounds are relative to its toolbar, so they are converted through the parent
		// to display coordinates, placing the menu's top-left corner at the item's bottom-left
		// corner.
		menu.setLocation(item.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
		menu.setVisible(true);
	}
}
