/*
 * On selection, has the schedule editor recompute its state first and then makes the given label
 * the active control.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

class LabelClickListener extends SelectionAdapter {

	final Label label;
	final ScheduleEditor owner;

	LabelClickListener(ScheduleEditor owner, Label label) {
		super();

		this.owner = owner;
		this.label = label;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.updateState();
		owner.setActive(label);
	}
}
