/*
 * Rebuilds the save drop-down menu every time it is shown, adding two push items whose selection
 * calls the view's save and save-as methods.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the save menu each time it opens: save the query, or save it as a new one.
 */
final class SaveMenuFillListener extends MenuAdapter {

	private final CollectionView view;
	private final Menu menu;

	SaveMenuFillListener(CollectionView view, Menu menu) {
		this.view = view;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// menuShown fires on every opening, so the old items are disposed first; otherwise the two
		// entries would be added again each time.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		MenuItem save = new MenuItem(menu, SWT.PUSH);
		save.setText("Save query");
		save.addListener(SWT.Selection, event -> view.saveQuery());
		MenuItem saveAs = new MenuItem(menu, SWT.PUSH);
		saveAs.setText("Save query as...");
		saveAs.addListener(SWT.Selection, event -> view.saveQueryAs());
	}
}
