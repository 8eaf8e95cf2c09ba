/*
 * Thin adapter over ProgressDialog: its setters forward to the dialog's own cancel, finish and
 * image methods, and setConnection also sets the text.
 */
package app.utils.connman;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * The progress window of a connect started from the Connection Manager: it names the connection,
 * shows the server icon, runs the cancel handler when the user cancels and the completion handler
 * when it closes, however the connect ended.
 */
public class ConnectTask extends ProgressDialog {

	private ConnectionHandle connection;

	public ConnectTask(Shell parent) {
		super(parent, false);
	}

	public void setCancelHandler(CancelCallback handler) {
		addCancelCallback(handler);
	}

	public void setCompletionHandler(VoidCallback handler) {
		setFinishCallback(handler);
	}

	public void setIcon(Image icon) {
		setImage(icon);
	}

	/** The connection being opened; its name becomes the window's status line. */
	public void setConnection(ConnectionHandle connection) {
		this.connection = connection;
		// A null connection is stored, but the title and text stay as they were.
		if (connection != null) {
			// The name is read once here, so renaming the connection later does not change the
			// shown text.
			init("Connecting", "Connecting to " + connection.getName() + "...");
		}
	}

	public ConnectionHandle getConnection() {
		return connection;
	}
}
