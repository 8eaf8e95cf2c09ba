/*
 * Adds nothing to CollectionLocation; the subtype marks a location as picked in a selection
 * dialog.
 */
package t3.utils.export.selection;

import java.util.UUID;

/**
 * A collection the user chose in a selection dialog; the database and collection may be new ones
 * (a target that does not exist yet).
 */
public class SelectedCollection extends CollectionLocation {

	public SelectedCollection(UUID connectionId, String database, String collection) {
		super(connectionId, database, collection);
	}
}
