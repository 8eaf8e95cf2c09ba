/*
 * Copies the leader scroll bar's position to the follower whenever the leader moves, then redraws
 * the owner's connector lines so they follow the new rows.
 */
package app.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Moves one vertical scroll bar with another and redraws the connectors.
 */
class VerticalScrollSync extends SelectionAdapter {

	final ScrollBar follower;
	final ScrollBar leader;
	final SyncViewContainer parent;

	VerticalScrollSync(ScrollBar follower, ScrollBar leader, SyncViewContainer parent) {
		this.follower = follower;
		this.leader = leader;
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Copies the raw value; SWT clamps it when the follower's range is shorter.
		follower.setSelection(leader.getSelection());
		parent.refreshConnectors();
	}
}
