package app.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.reporting.ErrorReporter;
import t3.utils.swt.SwtUtils;

/**
 * An implementation of {@link ErrorReporter} that uses Eclipse Dialogs
 * to report errors and warnings to the end user.
 */
public class ErrorDialogReporter implements ErrorReporter
{
	private final Shell shell;

	public ErrorDialogReporter( Shell shell ) { this.shell = shell; }

	@Override public void reportError( String title, String t, Exception exception )
	{
		// Once the shell is disposed, reports are dropped silently because no dialog can be
		// parented on it.
		if (SwtUtils.isDisposed(shell)) return;
		MessageBoxes.showErrorWithCause(shell, title, t, exception);
	}

	@Override public void reportWarning( String title, String t )
	{
		if (SwtUtils.isDisposed(shell)) return;
		MessageDialog.openWarning(shell, title, t);
	}
}
