package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Data Compare & Sync" choice of the new task dialog.
 */
class IndexEntryNode extends SelectionAdapter {
	final NewTaskDialog dialog;

	IndexEntryNode(NewTaskDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.selectDataCompare();
	}
}
