/*
 * Refreshes the owner's unit table on every selection event it receives, so the table shows the
 * units' current state; which widget fires the event is decided where the listener is added.
 */
package t3.eldanex.gui.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the unit table of the migration tab up to date when the user comes back to the overview.
 */
class UnitTableRefreshListener extends SelectionAdapter {

	private final SqlImportTab owner;

	UnitTableRefreshListener(SqlImportTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.unitTable.refresh();
	}
}
