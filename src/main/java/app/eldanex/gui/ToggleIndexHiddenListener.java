/*
 * Menu listener that calls the owner's toggleSelectedIndexesHidden on every selection; the owner
 * decides which indexes change.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "Hide Index" / "Unhide Index": flips the hidden flag of the selected indexes.
 */
class ToggleIndexHiddenListener extends SelectionAdapter {
	final ConnectionSelection owner;

	ToggleIndexHiddenListener(ConnectionSelection owner, Object menuState) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.toggleSelectedIndexesHidden();
	}
}
