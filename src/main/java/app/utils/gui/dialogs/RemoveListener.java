/*
 * On selection, delegates to the owning field chooser's removeChosenSelection, which does the
 * actual removal.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveListener extends SelectionAdapter
{
	final FieldChooserDialog owner;

	RemoveListener( FieldChooserDialog dialog ) { owner = dialog; }

	@Override public void widgetSelected( SelectionEvent e ) { owner.removeChosenSelection(); }
}
