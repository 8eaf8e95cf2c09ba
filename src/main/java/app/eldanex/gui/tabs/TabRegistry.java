/*
 * Fan-out point: tabs register themselves, and the two notify methods call every tab registered at
 * that moment. The list is guarded by the instance lock.
 */
package app.eldanex.gui.tabs;

import java.util.ArrayList;
import java.util.List;

import app.utils.connman.Connection2;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.NamedEntity;

/**
 * The open tabs that follow renames and changes in the connection tree.
 */
public class TabRegistry {

	/**
	 * Plain list, so a tab registered twice is told twice, and unregister removes one of its
	 * entries.
	 */
	private final List<TabHandler> tabs = new ArrayList<>();

	public synchronized void register(TabHandler tab) {
		tabs.add(tab);
	}

	public synchronized void unregister(TabHandler tab) {
		tabs.remove(tab);
	}

	public synchronized List<TabHandler> getTabs() {
		// Returns a copy, so the notify methods work outside the lock, and a tab may register or
		// unregister while it is being notified without disturbing the loop.
		return new ArrayList<>(tabs);
	}

	/** Tells every tab that a collection was renamed. */
	public void collectionRenamed(Connection2 connection, DatabaseRef database, NamedEntity entity, String newName) {
		getTabs().forEach(tab -> tab.onCollectionRenamed(connection, database, entity, newName));
	}

	/** Tells every tab that a database (or a collection of it) changed. */
	public void databaseChanged(Connection2 connection, String database, String collection) {
		getTabs().forEach(tab -> tab.onDatabaseChanged(connection, database, collection));
	}
}
