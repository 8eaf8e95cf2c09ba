/*
 * Selection listener that reads the migration list's current selection at click time and hands it
 * to the dialog's selectMigration.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "SQL Migration" choice of the new task dialog: picks the migration direction shown in its list.
 */
class IndexGroup extends SelectionAdapter {
	final NewTaskDialog dialog;

	IndexGroup(NewTaskDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.selectMigration(dialog.migrationTypes.getSelection());
	}
}
