/*
 * Menu listener that calls the tab's save with false, the same plain save a click on the toolbar
 * button makes.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Save task" in the save drop-down menu: saves over the task the tab edits.
 */
class SaveTaskListener extends SelectionAdapter {

	final TaskToolBar owner;

	SaveTaskListener(TaskToolBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.task.save(false);
	}
}
