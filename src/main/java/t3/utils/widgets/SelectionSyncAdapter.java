/*
 * When a listened-to widget is selected, reads the target control's current selection and hands it
 * to the source control's selectionListener; the event is not inspected.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionSyncAdapter extends SelectionAdapter {
	final SelectionControl source, target;
	
	SelectionSyncAdapter(SelectionControl source, SelectionControl target) {
		this.source = source;
		this.target = target;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		source.selectionListener.selectionChanged(target.getSelection());
	}
}
