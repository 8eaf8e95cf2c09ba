/*
 * Holds the fixed settings one ComparePanelView is built with; both sides get the same two
 * connections and differ only in title and side.
 */
package app.sync.ui;

import app.utils.connman.Connection2;
import t3.utils.merge.MergeSide;

/**
 * What one side of the side-by-side view shows: its title, the side, and the source (left) and
 * target (right) connections.
 */
public class ViewConfig {

	final String title;
	final MergeSide side;
	final Connection2 leftConnection;
	final Connection2 rightConnection;

	public ViewConfig(String title, MergeSide side, Connection2 leftConnection, Connection2 rightConnection) {
		this.title = title;
		this.side = side;
		this.leftConnection = leftConnection;
		this.rightConnection = rightConnection;
	}
}
