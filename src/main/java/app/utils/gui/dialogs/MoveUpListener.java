/*
 * Selection listener that calls the owning dialog's moveChosenUp on every selection, ignoring the
 * event; it keeps no state besides that dialog.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a button selection to the owning dialog's move-up action.
 */
class MoveUpListener extends SelectionAdapter
{
	final FieldChooserDialog owner;

	MoveUpListener( FieldChooserDialog dialog ) { owner = dialog; }

	@Override public void widgetSelected( SelectionEvent e ) { owner.moveChosenUp(); }
}
