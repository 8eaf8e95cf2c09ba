/*
 * Calls the tasks panel's loadTask each time the attached widget is selected; the event details
 * are not used.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LoadListener extends SelectionAdapter {

	final TasksPanel panel;

	LoadListener(TasksPanel panel) {
		super();

		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.loadTask();
	}

}
