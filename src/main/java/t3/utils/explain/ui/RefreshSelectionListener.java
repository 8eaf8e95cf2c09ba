package t3.utils.explain.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A {@link SelectionAdapter} which triggers refresh. 
 */
class RefreshSelectionListener extends SelectionAdapter {
	final ExplainView h;

	RefreshSelectionListener(ExplainView host) {
	    h = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every selection on the widget triggers a full refresh, whatever the selection is.
		h.refresh();
	}
}
