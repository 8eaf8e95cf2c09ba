/*
 * Mouse listener that, on a double-click, asks its FieldChooserDialog to add the discovered
 * selection; single clicks do nothing.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickAdapter extends MouseAdapter {

	DoubleClickAdapter(FieldChooserDialog fieldChooserDialog) {
		this.fieldChooserDialog = fieldChooserDialog;
	}
	
	final FieldChooserDialog fieldChooserDialog;

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		fieldChooserDialog.addDiscoveredSelection();
	}
}
