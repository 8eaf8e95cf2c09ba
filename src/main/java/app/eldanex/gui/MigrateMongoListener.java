/*
 * Context-menu listener that asks the owner's app window to create a MIGRATION_TO_SQL task; no
 * selection data is passed along.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu "MongoDB to SQL Migration": opens the migration task for the selection.
 */
class MigrateMongoListener extends SelectionAdapter {
	final ConnectionSelection owner;

	MigrateMongoListener(ConnectionSelection owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.createTask(app.task.ui.AppAction.MIGRATION_TO_SQL);
	}
}
