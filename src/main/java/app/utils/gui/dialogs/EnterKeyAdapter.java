package app.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/** A KeyAdapter that calls okPressed on the owning box when Enter or keypad Enter is pressed. */
class EnterKeyAdapter extends KeyAdapter
{
	final MessageBox messageBox;

	EnterKeyAdapter( MessageBox box ) { messageBox = box; }

	@Override public void keyPressed( KeyEvent e )
	{
		// Both the main Return key and the keypad Enter key confirm the box.
		if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
			messageBox.okPressed();
		}
	}
}
