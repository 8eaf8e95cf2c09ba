/*
 * Button listener whose only action, on each selection, is to set the FieldTreePage's
 * cancelRequested flag; whatever reads that flag decides how to stop.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviewRequestListener extends SelectionAdapter {

	final FieldTreePage page;

	PreviewRequestListener(FieldTreePage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		this.page.cancelRequested = true;
	}
}
