/*
 * Calls the tasks panel's reviewTask each time the attached widget is selected; the event itself
 * is not used.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReviewListener extends SelectionAdapter {

	final TasksPanel panel;
	
	ReviewListener(TasksPanel panel) {
		super();

		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.reviewTask();
	}

}
