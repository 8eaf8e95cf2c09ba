/*
 * On each inner tab selection, focuses the now-active editor first and only then notifies the
 * composite's state listeners.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Focuses the editor of the inner tab the user selected and tells the tab's listeners.
 */
class TabSelectionListener extends SelectionAdapter {

	private final IntelliShellComposite shell;

	TabSelectionListener(IntelliShellComposite shell) {
		this.shell = shell;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		shell.focusActiveEditor();
		shell.fireStateChanged();
	}
}
