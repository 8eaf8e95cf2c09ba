/*
 * Button handler that forwards each selection to the colour preset dialog's skipVersion, ignoring
 * the event itself.
 */
package t3.utils.gui.colorpreset;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SkipVersionListener extends SelectionAdapter {
	final ColorPresetDialog dialog;

	SkipVersionListener(ColorPresetDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.skipVersion();
	}
}
