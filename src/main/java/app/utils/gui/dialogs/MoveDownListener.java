/*
 * On selection, delegates to the owning field chooser's moveChosenDown, which does the actual
 * moving.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter
{
	final FieldChooserDialog owner;

	MoveDownListener( FieldChooserDialog dialog ) { owner = dialog; }

	@Override public void widgetSelected( SelectionEvent e ) { owner.moveChosenDown(); }
}
