/*
 * Tracks the item a view currently lives in by listening for moves, so getters and busy marking
 * reach the live item.
 */
package t3.utils.swt.tabs;

/**
 * Keeps hold of the tab item a view is shown in. When the view is dragged to another tab folder,
 * its content moves to a new item ({@link DocWriter#moveTo(DocWriter)}); the wrapper then points
 * at the new item, so callers always reach the live one.
 */
public class TabItemWrapper {

	private DocWriter item;

	public TabItemWrapper(DocWriter item) {
		// With a null item no listener is registered, and every getter keeps returning null.
		this.item = item;
		if (item != null) {
			item.addParentChangeListener((oldItem, newItem) -> this.item = newItem);
		}
	}

	/** The tab item the view is shown in now. */
	public DocWriter getTabItem() {
		return item;
	}

	/** Same as {@link #getTabItem()}. */
	public DocWriter getItem() {
		return item;
	}

	/** Same as {@link #getTabItem()}. */
	public DocWriter getDocument() {
		return item;
	}

	/** Shows the tab as busy (e.g. while its task runs) or idle; ignored once the item is gone. */
	public void setBusy(boolean busy) {
		if (item != null && !item.isDisposed()) {
			item.setBusy(busy);
		}
	}
}
