/*
 * Opens the aggregation options dialog over the controller's shell. Only when the dialog closes
 * with OK is the controller marked dirty, its selected index reset to 0 and its layout updated.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionsDialogListener extends SelectionAdapter {
	final AggregationController controller;

	OptionsDialogListener(AggregationController controller) {
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AggregationOptionsDialog dialog = new AggregationOptionsDialog(controller.getShell(), controller);
		if (dialog.open() == Dialog.OK) {
			controller.setDirty(true);
			controller.setSelectedIndex(0);
			controller.updateLayout();
		}
	}
}
