/*
 * Cancels Return-key traversal unless MOD1 (Ctrl, or Command on macOS) is held, so a plain Enter
 * does not trigger the shell's default button.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class ReturnKeyTraverseBlocker implements TraverseListener
{
	final BaseDialog owner;

	ReturnKeyTraverseBlocker( BaseDialog dialog ) { owner = dialog; }

	@Override public void keyTraversed( TraverseEvent e )
	{
		if (e.detail == SWT.TRAVERSE_RETURN && (e.stateMask & SWT.MOD1) == 0) {
			e.doit = false;
		}
	}
}
