/*
 * Forwards a menu selection to copyBuckets on the connection selection, which acts on the tree's
 * selection at click time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Copy Bucket": puts the selected GridFS buckets on the tree clipboard.
 */
class CopyBucketListener extends SelectionAdapter {
	final ConnectionSelection owner;

	CopyBucketListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.copyBuckets();
	}
}
