/*
 * On selection, toggles the aggregation tab reached through the menu context's host, but only when
 * canToggle allows it.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostToggleListener extends SelectionAdapter {
	final StageMenuContext host;

	HostToggleListener(StageMenuContext host) {
		this.host = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (host.host.aggregationTab.canToggle()) {
			host.host.aggregationTab.toggle();
		}
	}
}
