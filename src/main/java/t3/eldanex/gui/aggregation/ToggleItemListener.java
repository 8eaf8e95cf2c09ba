package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The output panel's collapse toggle: runs the panel's collapse action, if it has one.
 */
class ToggleItemListener extends SelectionAdapter {
	final OutputPanel panel;

	ToggleItemListener(OutputPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (panel.collapseAction != null) {
			panel.collapseAction.run();
		}
	}
}
