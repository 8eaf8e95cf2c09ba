/*
 * A button listener that calls indent(true) on the editor of the EditorToolbar it was built with,
 * each time it is selected.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Indents the selected lines. */
final class IndentCodeListener extends SelectionAdapter {

	private final EditorToolbar toolbar;

	IndentCodeListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		toolbar.editor.indent(true);
	}
}
