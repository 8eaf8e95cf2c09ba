package t3.utils.explain.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "View JSON" item's {@link SelectionAdapter}: shows the explain's JSON document.
 */
class ViewJsonListener extends SelectionAdapter {
	final ExplainView h;

	ViewJsonListener(ExplainView host) {
	    h = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		h.showJson();
	}
}
