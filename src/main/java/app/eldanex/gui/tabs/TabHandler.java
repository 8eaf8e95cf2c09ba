/*
 * Callback contract that TabRegistry calls for every registered tab, either on a collection rename
 * or on a database change.
 */
package app.eldanex.gui.tabs;

import app.utils.connman.Connection2;
import t3.utils.tree.DatabaseRef;
import t3.utils.tree.NamedEntity;

/**
 * A tab told by the {@link TabRegistry} when a collection was renamed or a database changed.
 */
public interface TabHandler {

	void onCollectionRenamed(Connection2 connection, DatabaseRef database, NamedEntity entity, String newName);

	void onDatabaseChanged(Connection2 connection, String database, String collection);
}
