/*
 * Adds no state or behaviour to SelectedCollection; it gives the wizard's selection its own type
 * and passes the three values through.
 */
package t3.eldanex.gui.tasks;

import java.util.UUID;

import t3.utils.export.selection.SelectedCollection;

/**
 * The collection chosen on the reschema wizard's collection page: its connection, database and name.
 */
public class CollectionSelection extends SelectedCollection {

	public CollectionSelection(UUID connectionId, String database, String collection) {
		super(connectionId, database, collection);
	}
}
