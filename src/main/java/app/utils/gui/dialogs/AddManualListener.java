/*
 * On selection, asks the owning field chooser to add the manually typed field, then clears that
 * text box.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddManualListener extends SelectionAdapter
{
	final FieldChooserDialog owner;

	AddManualListener( FieldChooserDialog dialog ) { owner = dialog; }

	@Override public void widgetSelected( SelectionEvent e ) { owner.addManualField(); owner.manualFieldText.setText(""); }
}
