/*
 * Selection listener whose handler ignores every selection event.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmptySelectionListener extends SelectionAdapter {
	@Override
	public void widgetSelected(SelectionEvent e) {
		//do nothing
	}
}
