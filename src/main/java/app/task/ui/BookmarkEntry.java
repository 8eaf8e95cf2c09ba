/*
 * Selection listener that only forwards the click to the dialog's selectDataMasking and keeps no
 * state of its own.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Data Masking" choice of the new task dialog.
 */
class BookmarkEntry extends SelectionAdapter {
	final NewTaskDialog dialog;

	BookmarkEntry(NewTaskDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.selectDataMasking();
	}
}
