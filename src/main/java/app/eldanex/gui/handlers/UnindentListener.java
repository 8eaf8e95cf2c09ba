/*
 * Button handler: selecting it calls the owning toolbar's editor with indent(false), which moves
 * the selected lines one step left.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Unindents the selected lines. */
final class UnindentListener extends SelectionAdapter {

	private final EditorToolbar toolbar;

	UnindentListener(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		toolbar.editor.indent(false);
	}
}
