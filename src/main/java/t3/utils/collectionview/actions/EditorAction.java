/*
 * Base for commands that act on one StyledText query box: it holds the box for subclasses and
 * gives them a modal text prompt owned by the box's shell.
 */
package t3.utils.collectionview.actions;

import org.eclipse.swt.custom.StyledText;

import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;

/**
 * An action on the text of one query box.
 */
abstract class EditorAction extends ActionBase {

	protected final StyledText editor;

	EditorAction(StyledText editor, ActionId shortcut, IconName icon) {
		super(shortcut, icon);
		this.editor = editor;
	}

	/** Asks for a text; null when the user cancels. */
	protected String ask(String title, String message, String initial) {
		org.eclipse.jface.dialogs.InputDialog dialog = new org.eclipse.jface.dialogs.InputDialog(editor.getShell(), title,
				message, initial, null);
		// open blocks until the dialog closes; only OK returns the entered value, and every other
		// return code becomes null.
		return dialog.open() == org.eclipse.jface.window.Window.OK ? dialog.getValue() : null;
	}
}
