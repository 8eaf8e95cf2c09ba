/*
 * Tree listener that sends both expand and collapse events to the owner's onTreeExpansionChanged,
 * so the owner treats them alike.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;

/**
 * Expanding or collapsing a node of the connection tree closes the stats popup and marks the
 * tree state as changed.
 */
class TreeEventListener implements TreeListener {
	final ConnectionSelection owner;

	TreeEventListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void treeExpanded(TreeEvent event) {
		owner.onTreeExpansionChanged();
	}

	@Override
	public void treeCollapsed(TreeEvent event) {
		owner.onTreeExpansionChanged();
	}
}
