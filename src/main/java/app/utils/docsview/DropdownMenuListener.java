package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

/**
 * The Class DropdownMenuListener.
 */
class DropdownMenuListener extends SelectionAdapter {

	/**
	 * Instantiates a new dropdown menu listener.
	 *
	 * @param docsView the docs view
	 * @param toolbarActions the toolbar actions
	 */
	DropdownMenuListener(AbstractDocumentsView docsView, Menu toolbarActions) {

		this.view = docsView;
		this.dropdownMenu = toolbarActions;
	}

	/** The view. */
	final AbstractDocumentsView view;

	/** The dropdown menu. */
	final Menu dropdownMenu;

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override public void widgetSelected(SelectionEvent e) {

		// The view is reloaded before the menu is positioned and shown.
		view.reloadView();
		Point cbLocation;
		final Rectangle bounds = view.settingsToolBar.getBounds();
		// Anchors the menu below the toolbar's left edge: bounds x=10, y=4, height=24 gives (10,
		// 28) in header coordinates, then mapped to display coordinates for setLocation.
		cbLocation = new Point(bounds.x, bounds.y + bounds.height);
		cbLocation = view.headerComposite.toDisplay(cbLocation);
		dropdownMenu.setLocation(cbLocation.x, cbLocation.y);
		dropdownMenu.setVisible(true);
	}
}
