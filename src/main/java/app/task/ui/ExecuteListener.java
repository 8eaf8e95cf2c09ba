/*
 * Calls the tasks panel's executeTask each time the attached widget is selected; the event itself
 * is not used.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteListener extends SelectionAdapter {

	final TasksPanel panel;
	
	ExecuteListener(TasksPanel panel) {
		super();

		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.executeTask();
	}

}
