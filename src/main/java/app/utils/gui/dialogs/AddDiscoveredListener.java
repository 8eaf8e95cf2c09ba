/*
 * Forwards a button click to the dialog's addDiscoveredSelection, which copies the fields selected
 * in the discovered tree into the chosen list.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddDiscoveredListener extends SelectionAdapter { 
	final FieldChooserDialog dialog;
	
	AddDiscoveredListener(FieldChooserDialog dialogInstance) { dialog = dialogInstance; }
	
	@SuppressWarnings("synthetic-access")
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.addDiscoveredSelection();
	}
}
