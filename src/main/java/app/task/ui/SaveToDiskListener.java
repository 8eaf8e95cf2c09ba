/*
 * Tool listener that hands the click to the tab's saveToDisk; choosing the file and writing it
 * happen there.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Save to disk": writes the tab's task configuration to a file.
 */
class SaveToDiskListener extends SelectionAdapter {

	final TaskToolBar owner;

	SaveToDiskListener(TaskToolBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.task.saveToDisk();
	}
}
