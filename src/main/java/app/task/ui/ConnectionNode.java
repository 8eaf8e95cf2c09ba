/*
 * Selection listener that forwards a click to the dialog's selectScript; the dialog does all the
 * work.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "IntelliShell Script" choice of the new task dialog.
 */
class ConnectionNode extends SelectionAdapter {
	final NewTaskDialog dialog;

	ConnectionNode(NewTaskDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.selectScript();
	}
}
