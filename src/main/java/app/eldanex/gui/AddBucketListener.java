/*
 * Passes a context-menu selection on to its ConnectionSelection owner's addBucket without reading
 * the event; the owner decides which database is meant.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Add GridFS Bucket...": adds a bucket to the selected database.
 */
class AddBucketListener extends SelectionAdapter {
	final ConnectionSelection owner;

	AddBucketListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.addBucket();
	}
}
