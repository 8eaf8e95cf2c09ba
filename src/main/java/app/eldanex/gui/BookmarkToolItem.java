/*
 * Wraps a drop-down tool item. A click on the button runs a callback, while a click on the arrow
 * rebuilds a pop-up menu from the store's current bookmarks, so the list reflects the store at
 * that moment. Choosing an entry passes its bookmark to the apply callback.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.store.BookmarkStore;
import t3.utils.collectionview.CollectionBookmark;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * The "Saved queries" tool item of a collection tab: the button opens the saved queries, the
 * arrow lists them to apply one.
 */
public class BookmarkToolItem {

	private final ToolItem item;

	public BookmarkToolItem(ToolBar toolBar, BookmarkStore store, Runnable openSaved, Consumer<CollectionBookmark> apply) {
		item = new ToolItem(toolBar, SWT.DROP_DOWN);
		item.setText("Saved queries");
		item.setImage(IconFactory.getImage(IconName.Open));
		item.setToolTipText("Open a saved query");
		Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
		// The menu's parent is the shell, not the item, so it is disposed together with the item
		// here.
		item.addDisposeListener(e -> menu.dispose());
		item.addListener(SWT.Selection, e -> {
			if (e.detail != SWT.ARROW) {
				openSaved.run();
				return;
			}
			// Entries are rebuilt on every arrow click, so the previous ones are disposed first.
			for (MenuItem old : menu.getItems()) {
				old.dispose();
			}
			for (BookmarkItem saved : store.getItems()) {
				// Store items that are not a CollectionBookmark are skipped.
				if (saved instanceof CollectionBookmark) {
					MenuItem entry = new MenuItem(menu, SWT.PUSH);
					entry.setText(saved.getName() == null ? saved.toString() : saved.getName());
					entry.addListener(SWT.Selection, event -> apply.accept((CollectionBookmark) saved));
				}
			}
			// An empty store, or one with no matching bookmarks, leaves only this disabled
			// placeholder.
			if (menu.getItemCount() == 0) {
				new MenuItem(menu, SWT.PUSH).setText("(no saved queries)");
				menu.getItem(0).setEnabled(false);
			}
			Rectangle bounds = item.getBounds();
			// The item's bounds are relative to the toolbar, so converting its bottom-left corner
			// to display coordinates opens the menu just below the item.
			menu.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
			menu.setVisible(true);
		});
	}

	public ToolItem getToolItem() {
		return item;
	}
}
