/*
 * Selection listener that asks the SyncViewContainer to align the follower tree's scroll position
 * with the leader's; which side leads depends only on the trees passed in.
 */
package app.sync.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

/**
 * Scrolls the source tree to where the target tree was scrolled.
 */
class ReverseScrollSync extends SelectionAdapter {

	final SyncViewContainer parent;
	final Tree leader;
	final Tree follower;

	ReverseScrollSync(SyncViewContainer parent, Tree leader, Tree follower) {
		this.parent = parent;
		this.leader = leader;
		this.follower = follower;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		parent.alignTreeScroll(leader, follower);
	}
}
