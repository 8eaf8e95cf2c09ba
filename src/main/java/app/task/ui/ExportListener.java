/*
 * Selection listener that forwards a click to the dialog's selectExport and keeps only the dialog
 * reference.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Export" choice of the new task dialog.
 */
class ExportListener extends SelectionAdapter {
	final NewTaskDialog dialog;

	ExportListener(NewTaskDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.selectExport();
	}
}
