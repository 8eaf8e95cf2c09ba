/*
 * Serves as a ConnectionHost tied to one shell. connect opens a ProgressDialog and keeps it,
 * runWhenConnected attaches a callback to that dialog, and runOnUiThread queues work on the
 * default display.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.CancelCallback;
import app.utils.connman.ConnectionProgress;
import app.utils.connman.ProgressDialog;
import app.utils.connman.ConnectionHost;

/**
 * Provide connection progress visuals via a progress tracking dialog
 */
public class ShellConnector implements ConnectionHost {
	private final Shell shell;
	private ProgressDialog connection;
	
	public ShellConnector (Shell shell) {
		this.shell = shell;
	}
	
	/**
	 * {@inheritDoc}
	 * @wbp.parser.entryPoint
	 */
	@Override
	public ConnectionProgress connect(String dialog, String msg) {
		connection = new ProgressDialog(shell);
		connection.start(dialog, msg);
		return connection;
	}
	
	@Override
	public void runWhenConnected(Runnable runnable) {
		// Does nothing before connect has been called. Once it has, the runnable is handed to the
		// latest dialog's onCancel, wrapped as a CancelCallback.
		if (connection != null) connection.onCancel((CancelCallback) runnable::run);
	}

	@Override
	public void runOnUiThread(Runnable runnable) {
		// asyncExec returns at once, and the runnable runs later on the UI thread.
		Display.getDefault().asyncExec(runnable);
	}
}
