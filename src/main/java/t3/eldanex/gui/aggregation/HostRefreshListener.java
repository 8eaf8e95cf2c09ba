package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a new stage and opens it when the item is selected.
 */
class HostRefreshListener extends SelectionAdapter {
	final StageListPanel host;

	HostRefreshListener(StageListPanel host) {
		this.host = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		host.aggregationTab.addNewStage(true);
	}
}
