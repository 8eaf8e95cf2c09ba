/*
 * Rebuilds a load query drop-down on every show. Old items are removed, then saved queries, the
 * tool item's file entry and a Configure entry are added, with at most one separator between
 * groups.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.resources.ResourceEntry;

/**
 * Fills the drop-down menu of a load query tool item each time it is shown: the saved queries of
 * the tool item's store, the "Load file" entry of the tool item and an entry that opens the
 * configuration.
 */
class ItemDispatcher extends MenuAdapter {
	final LoadQueryToolItem loadQueryToolItem;
	final Menu menu;
	final Shell shell;

	ItemDispatcher(LoadQueryToolItem loadQueryToolItem, Menu menu, Shell shell) {
		this.loadQueryToolItem = loadQueryToolItem;
		this.menu = menu;
		this.shell = shell;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// The content is rebuilt on every show
		for (MenuItem item : menu.getItems()) {
			// Disposing first stops entries from piling up across shows.
			item.dispose();
		}
		if (loadQueryToolItem.queryManager != null) {
			for (BookmarkItem query : loadQueryToolItem.queryManager.getItems()) {
				MenuItem queryItem = new MenuItem(menu, SWT.PUSH);
				queryItem.setText(query.getName());
				// The listener gets this dispatcher, through which it reaches the tool item, menu
				// and shell.
				queryItem.addSelectionListener(new LoadQueryBookmarkListener(this,
						new ResourceEntry(query.getId(), query.getName(), query)));
			}
			if (menu.getItemCount() > 0) {
				new MenuItem(menu, SWT.SEPARATOR);
			}
		}
		loadQueryToolItem.addOpenFileMenuItem(menu);
		int count = menu.getItemCount();
		// A separator goes in only if something comes before Configure and the last item is not
		// already a separator. With no queries and no file entry, only Configure is shown.
		if (count > 0 && (menu.getItem(count - 1).getStyle() & SWT.SEPARATOR) == 0) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
		MenuItem configItem = new MenuItem(menu, SWT.PUSH);
		configItem.setText("&Configure...");
		configItem.addSelectionListener(new ShowConfigListener(this));
	}
}
