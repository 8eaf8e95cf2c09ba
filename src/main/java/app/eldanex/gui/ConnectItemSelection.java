/*
 * Splits the Connect tool item's selection on the event detail: a click on the drop-down arrow
 * shows the recent connections under the item, any other click logs telemetry and opens the
 * connection manager.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.ToolbarItemType;
import t3.utils.telemetry.AiHelperTelemetry;

/**
 * The global toolbar's "Connect" item: its arrow drops down the recent connections, the button
 * itself opens the connection manager.
 */
class ConnectItemSelection extends SelectionAdapter {

	final ToolItem item;

	ConnectItemSelection(ToolItem item) {
		this.item = item;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Hidden first in both cases so it does not linger over the menu or dialog that opens.
		GlobalToolBar.hideTooltip();
		if (event.detail == SWT.ARROW) {
			GlobalToolBar.showRecentConnectionsMenu(item);
		} else {
			AiHelperTelemetry.INSTANCE.logClickOnToolbarIcon(ToolbarItemType.CONNECT.getId());
			GlobalToolBar.appWindow.openConnectionManager();
		}
	}
}
