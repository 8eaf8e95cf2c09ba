/*
 * Handles a click on the SQLTOMONGO toolbar item. It hides the global toolbar tooltip, records the
 * click with that item's id in telemetry, then starts a MIGRATION_FROM_SQL task on the toolbar's
 * static AppWindow.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.task.ui.AppAction;
import app.utils.ToolbarItemType;
import t3.utils.telemetry.AiHelperTelemetry;

class SqlToMongoSelectionListener extends SelectionAdapter {
  final ToolItemMenuListener owner;

  SqlToMongoSelectionListener(ToolItemMenuListener owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    GlobalToolBar.hideTooltip();
    AiHelperTelemetry.INSTANCE.logClickOnToolbarIcon(ToolbarItemType.SQLTOMONGO.getId());
    GlobalToolBar.appWindow.createTask(AppAction.MIGRATION_FROM_SQL);
  }
}
