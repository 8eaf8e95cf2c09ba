/*
 * When selected, asks the application window of the owning QuickActionsPanel to start the
 * MIGRATION_FROM_SQL task; the listener keeps no state of its own.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.AppAction;

class MigrateSqlListener extends SelectionAdapter {

    final QuickActionsPanel owner;

    MigrateSqlListener(QuickActionsPanel k) {

        this.owner = k;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        owner.appWindow.startTask(AppAction.MIGRATION_FROM_SQL);
    }
}
