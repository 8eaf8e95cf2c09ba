/*
 * Restores keyboard focus on every activation of the dialog's shell by focusing the ValueDialog's
 * focusControl, unless it is unset or already disposed.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * Puts the focus on the dialog's focus control when its shell is activated.
 */
class DialogShellListener extends ShellAdapter {
	final ValueDialog dialog;

	DialogShellListener(ValueDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void shellActivated(ShellEvent e) {
		if (dialog.focusControl != null && !dialog.focusControl.isDisposed()) {
			dialog.focusControl.setFocus();
		}
	}
}
