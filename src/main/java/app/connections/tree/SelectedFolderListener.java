/*
 * On each selection change, asks the team-sharing menu to recompute its selected folder and then
 * runs the owner's callback.
 */
package app.connections.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Recomputes the team-sharing tree's selected folder when the selection changes, then tells the
 * owner (which updates its tool items).
 */
class SelectedFolderListener extends SelectionAdapter {

	private final TeamSharingMenu menu;

	private final Runnable onChange;

	SelectedFolderListener(TeamSharingMenu menu, Runnable onChange) {
		this.menu = menu;
		this.onChange = onChange;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menu.refreshSelection();
		// Runs after refreshSelection, so the callback sees the new folder.
		onChange.run();
	}
}
