/*
 * The cluster member is fixed per menu entry, while the connection comes from the owner's
 * getSelectedConnection at click time; both go to the app window's openServerStatusCharts.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.model.AuthMethod;

/**
 * Context-menu "Server Status Charts" for one member of a cluster: opens the charts tab.
 */
class ServerStatusChartsListener extends SelectionAdapter {
	final ConnectionSelection owner;
	final AuthMethod member;

	ServerStatusChartsListener(ConnectionSelection owner, AuthMethod member) {
		this.owner = owner;
		this.member = member;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.appWindow.openServerStatusCharts(owner.getSelectedConnection(), member);
	}
}
