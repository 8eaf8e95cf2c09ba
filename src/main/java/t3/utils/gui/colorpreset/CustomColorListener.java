/*
 * Menu action that opens the system colour dialog and, when a colour is picked, stores it on the
 * entry as a CustomColor and refreshes the viewer; a cancelled dialog returns null and changes
 * nothing.
 */
package t3.utils.gui.colorpreset;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;

class CustomColorListener extends SelectionAdapter {
	final Object dialog;
	final ColorMenu owner;

	CustomColorListener(ColorMenu select, Object dialog) {
		this.owner = select;
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		RGB rgb = new ColorDialog(this.owner.parent.getShell()).open();

		if (rgb != null) {
			((ColorEntry) dialog).setColorChoice(new CustomColor(rgb));
			owner.panel.viewer.refresh();
		}
	}
}
