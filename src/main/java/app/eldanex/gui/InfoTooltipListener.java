/*
 * Keeps a control's tooltip in step with the owning info bar's description by reading the text
 * again each time the pointer enters the control.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * Hover tracking for a control of a {@link DatabaseInfoBar}: when the pointer enters, the
 * control's tooltip is set to the bar's current description.
 */
class InfoTooltipListener extends MouseTrackAdapter {

	final DatabaseInfoBar owner;
	final Control control;

	InfoTooltipListener(DatabaseInfoBar owner, Control control) {
		this.owner = owner;
		this.control = control;
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		if (control.isDisposed()) {
			return;
		}
		// A null infoText widget and a null string both count as no description.
		String text = owner.infoText == null ? null : owner.infoText.getString();
		control.setToolTipText(text == null || text.isEmpty() ? null : text);
	}
}
