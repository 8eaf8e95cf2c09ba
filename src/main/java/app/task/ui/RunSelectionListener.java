/*
 * Tool-item listener that first logs a telemetry event with the tab's task type, the item's label
 * and true, then calls runSelected on the tab's task.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.AiHelperTelemetry;

/**
 * The "run selection" tool item: runs only the units selected in the tab.
 */
class RunSelectionListener extends SelectionAdapter {

	final TaskToolBar owner;

	final String label;

	RunSelectionListener(TaskToolBar owner, String label) {
		this.owner = owner;
		this.label = label;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AiHelperTelemetry.INSTANCE.logRunTaskUnits(owner.task.getDescriptor().getType(), label, true);
		owner.task.runSelected();
	}
}
