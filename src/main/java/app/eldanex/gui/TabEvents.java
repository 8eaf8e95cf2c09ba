/*
 * Holds a volatile blocked flag and two listener lists. Each fire method calls every BaseTab
 * listener first, then every t3 TabEvents listener, with the same arguments.
 */
package app.eldanex.gui;

/**
 * The main window's tab event state: while blocked (tabs are being restored or rearranged),
 * menus keep their tab commands disabled. It also passes collection renames and drops on to the
 * query tabs that subscribed.
 */
public class TabEvents {

	/**
	 * Volatile, so a change made on one thread is seen by readers on another.
	 */
	private volatile boolean blocked;

	/**
	 * Copy-on-write lists let a tab add or remove itself while an event is being fired, because
	 * each loop walks a snapshot of the list.
	 */
	private final java.util.List<BaseTab> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** Tabs (of views) told about renames and removals through their {@code onRenamed}/{@code onRemoved}. */
	private final java.util.List<t3.utils.widgets.TabEvents> tabListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The tab listeners; add and remove tabs on the list itself. */
	public java.util.List<t3.utils.widgets.TabEvents> getTabListeners() {
		return tabListeners;
	}

	/** Subscribes a tab to collection renames and drops. */
	public void addListener(BaseTab tab) {
		// Skips tabs that are already subscribed, so each tab gets an event once; the tab listener
		// list has no such check.
		if (!listeners.contains(tab)) {
			listeners.add(tab);
		}
	}

	public void removeListener(BaseTab tab) {
		listeners.remove(tab);
	}

	/** Tells the subscribed tabs that a collection was renamed. */
	public void fireCollectionRenamed(app.utils.connman.Connection2 connection, t3.utils.tree.DatabaseRef database,
			t3.utils.tree.NamedEntity collection, String newName) {
		listeners.forEach(tab -> tab.onCollectionRenamed(connection, database, collection, newName));
		tabListeners.forEach(tab -> tab.onRenamed(connection, database, collection, newName));
	}

	/** Tells the subscribed tabs that a collection (or, with a null collection, a database) was dropped. */
	public void fireCollectionDropped(app.utils.connman.Connection2 connection, String database, String collection) {
		listeners.forEach(tab -> tab.onCollectionDropped(connection, database, collection));
		tabListeners.forEach(tab -> tab.onRemoved(connection, database, collection));
	}

	/** Whether tab events are blocked at the moment. */
	public boolean isBlocked() {
		return blocked;
	}

	/** Blocks or releases tab events. */
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
}
