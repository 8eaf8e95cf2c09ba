/*
 * Mouse listener that makes a double click act like the dialog's OK action by calling okPressed;
 * other mouse events keep MouseAdapter's empty handlers.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double click on a collection of a {@link CollectionChooserDialog} chooses it, like the
 * "Choose" button.
 */
class ChooseOnDoubleClickListener extends MouseAdapter {
	final CollectionChooserDialog dialog;

	ChooseOnDoubleClickListener(CollectionChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		dialog.okPressed();
	}
}
