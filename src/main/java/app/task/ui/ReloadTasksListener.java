/*
 * Reloads the tasks of the context menu's owner each time the attached item is selected; the event
 * is not used.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadTasksListener extends SelectionAdapter {
	
	final TaskContextMenu menu;

	ReloadTasksListener(TaskContextMenu menu) {
		super();
		
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.menu.owner.reloadTasks();
	}

}
