/*
 * Selection listener that copies the checkbox's current state into the owning dialog's
 * dontShowAgain field on every click, so the field matches the box after each change.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Keeps the "don't show again" choice of its dialog in step with the checkbox. */
class DontShowAgainListener extends SelectionAdapter
{
	final DontShowAgainDialog owner;

	DontShowAgainListener( DontShowAgainDialog dialog ) { owner = dialog; }

	@Override public void widgetSelected( SelectionEvent e )
	{
		owner.dontShowAgain = owner.dontShowAgainButton.getSelection();
	}
}
