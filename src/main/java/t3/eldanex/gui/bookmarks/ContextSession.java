/*
 * Holds one tab's owner, its window tab and the saved query currently open in it. The owner's
 * default methods read and write the selection here, and clearSelection also asks the owner to
 * hide the shown name.
 */
package t3.eldanex.gui.bookmarks;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.tabs.DocWriter;

/**
 * The saved-query state of one tab: which saved query is open in it. Changing it refreshes the
 * window actions that depend on it (save, save as, ...).
 */
public class ContextSession {

	private final ModelOwner owner;
	private final DocWriter tabItem;
	private BookmarkItem selectedItem;

	public ContextSession(ModelOwner owner, DocWriter tabItem) {
		this.owner = owner;
		this.tabItem = tabItem;
	}

	public ModelOwner getOwner() {
		return owner;
	}

	/**
	 * Returns the window tab the session belongs to, or null.
	 */
	public DocWriter getTabItem() {
		return tabItem;
	}

	public BookmarkItem getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Only stores the item. Unlike ModelOwner.applyItem, it leaves the name shown in the
	 * connection bar unchanged.
	 */
	public void setSelectedItem(BookmarkItem item) {
		this.selectedItem = item;
	}

	/**
	 * Forgets the open saved query and hides its name.
	 */
	public void clearSelection() {
		selectedItem = null;
		owner.applyItemName(null);
	}

	/**
	 * Refreshes the window actions that depend on the open saved query.
	 */
	public void updateActions() {
		// The refresh is skipped when AppWindow.instance() returns no window, so this call does
		// nothing rather than fail.
		AppWindow window = AppWindow.instance();
		if (window != null) {
			window.refreshWindow();
		}
	}
}
