/*
 * Turns a click on the menu item into an ExportEvent that carries the clicked widget, and passes
 * it to the listener given at construction.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportEvent;

/**
 * The "Export Documents" menu item's listener: asks the view's listener to export.
 */
class ResultsPanelImpl extends SelectionAdapter {

	final ViewEventListener listener;

	ResultsPanelImpl(ViewEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		listener.onEvent(new ExportEvent(e.widget));
	}
}
