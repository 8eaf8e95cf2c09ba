/*
 * When its widget is selected, marks one tree item as confirmed and then has the schedule editor
 * update its state, so the editor sees the change.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.TreeItem2;

class ConfirmListener extends SelectionAdapter {
	
	final TreeItem2 item;
	final ScheduleEditor owner;

	ConfirmListener(ScheduleEditor owner, TreeItem2 item) {
		super();
		
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		item.confirm();
		owner.updateState();
	};
	
};
