/*
 * A button listener that calls formatText on the editor field of the EditorToolbar it was built
 * with, each time it is selected.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Formats the editor's code. */
final class FormatCodeListener extends SelectionAdapter {

	private final EditorToolbar toolbar;

	FormatCodeListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		toolbar.editor.formatText();
	}
}
