/*
 * On each selection event from its radio button, switches the new-task dialog to a reschema task
 * through selectReschema.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReschemaListener extends SelectionAdapter {

	final NewTaskDialog dialog;
	
	ReschemaListener(NewTaskDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.selectReschema();
	}

}
