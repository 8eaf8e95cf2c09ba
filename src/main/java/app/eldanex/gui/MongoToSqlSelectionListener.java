/*
 * Toolbar menu entry that opens a migration-to-SQL task through the toolbar's static app window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.AppAction;
import app.utils.ToolbarItemType;
import t3.utils.telemetry.AiHelperTelemetry;

/**
 * The "MongoDB → SQL" entry of the toolbar's SQL Migration menu: opens a migration-to-SQL task.
 */
class MongoToSqlSelectionListener extends SelectionAdapter {

	final ToolItemMenuListener owner;

	MongoToSqlSelectionListener(ToolItemMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Order matters: hide the toolbar tooltip, log the click under the MONGOTOSQL id, then
		// create the task.
		GlobalToolBar.hideTooltip();
		AiHelperTelemetry.INSTANCE.logClickOnToolbarIcon(ToolbarItemType.MONGOTOSQL.getId());
		GlobalToolBar.appWindow.createTask(AppAction.MIGRATION_TO_SQL);
	}
}
