/*
 * Handles tab switches: going to the comments tab focuses its text box so typing can start at
 * once, and every switch is then reported as an activation.
 */
package field.inspector.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {

	final InspectorPanel panel;
	final PanelListener listener;

	TabSelectionListener(InspectorPanel w, PanelListener py) {
		this.panel = w;
		this.listener = py;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (panel.tabs.getSelection()
			.getControl() == panel.commentsPage) {
			panel.commentText.setFocus();
		}
		listener.onActivate();
	}
}
