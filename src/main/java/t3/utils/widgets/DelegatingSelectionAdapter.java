/*
 * Passes every widgetSelected event on to the owning ResultsPanel's onSelection, without reading
 * the event itself.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DelegatingSelectionAdapter extends SelectionAdapter {
	
	final ResultsPanel owner;
	
	DelegatingSelectionAdapter(ResultsPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onSelection();
	}
}
