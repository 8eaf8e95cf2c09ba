/*
 * On selection, asks the aggregation tab reached through the menu context's host to remove the
 * entry given at construction; if that entry is null, the click does nothing.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemRemoveListener extends SelectionAdapter {
	final StageEntry item;
	final StageMenuContext host;

	ItemRemoveListener(StageMenuContext host, StageEntry item) {
		this.host = host;
		this.item = item;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (item != null) {
			host.host.aggregationTab.removeStage(item);
		}
	}
}
