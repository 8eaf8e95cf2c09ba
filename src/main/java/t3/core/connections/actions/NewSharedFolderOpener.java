/*
 * Adds open(String), which runs execute with all its checks; the inherited open(Shell) skips them.
 */
package t3.core.connections.actions;

import t3.connections.model.sharing.NewSharedFolderAction;

/**
 * Opens the new shared folder wizard, as the My resources pane asks for it.
 */
public class NewSharedFolderOpener extends NewSharedFolderAction {

	/** @param source where the request came from, for the log */
	public void open(String source) {
		execute(source);
	}
}
