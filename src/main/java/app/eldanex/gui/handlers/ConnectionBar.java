/*
 * A three-column bar: a status label on the left, a link line for messages in the middle, and the
 * saved-query view at the right end. hideStatus hides the link line by excluding it from the grid
 * and dropping its handler, and applyMessage shows it again with a new handler. updateStatus
 * always ends with hideStatus, so a new status clears any pending message such as a restart link.
 * Every change calls layout so the columns are recomputed.
 */
package app.eldanex.gui.handlers;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.eldanex.gui.ConnectionBarView;
import app.utils.connman.ConnectionHandle;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The connection bar of a script tab: connection, database and user of the shell, a message line
 * with links (e.g. to restart the shell) and the name of the open saved query.
 */
public class ConnectionBar extends Composite {

	private final Label statusLabel;
	private final Link messageLink;
	private final ConnectionBarView view;
	private Consumer<String> linkHandler;

	public ConnectionBar(Composite parent, int style, String databaseName) {
		super(parent, style);
		setLayout(GridLayoutBuilder.createWith().columns(3).margin(5, 2).build());
		statusLabel = new Label(this, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		statusLabel.setText(databaseName == null ? "" : "Database: " + databaseName);
		messageLink = new Link(this, SWT.NONE);
		messageLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// The handler is read at click time, so the one set by the latest applyMessage gets the
		// clicked link's href text. After hideStatus it is null and clicks do nothing.
		messageLink.addListener(SWT.Selection, event -> {
			if (linkHandler != null) {
				linkHandler.accept(event.text);
			}
		});
		view = new ConnectionBarView(this, SWT.NONE);
		view.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		hideStatus();
	}

	/**
	 * Hides the message line.
	 */
	public void hideStatus() {
		messageLink.setText("");
		messageLink.setVisible(false);
		((GridData) messageLink.getLayoutData()).exclude = true;
		linkHandler = null;
		// The exclude flag set above frees the link's grid cell, and the link only gives up its
		// space once the bar is laid out again.
		layout(true);
	}

	/**
	 * Shows connection, database and user; the servers are shown as tooltip.
	 */
	public void updateStatus(String connectionName, String serverText, String userName, String databaseName,
			ConnectionHandle connection) {
		StringBuilder text = new StringBuilder(connectionName);
		// Empty parts are skipped, and a bullet separator is added only when text already precedes
		// it. Connection "A", database "db" and user "u" give "A  •  Database: db  •  User: u". An
		// empty connection name with database "db" gives "Database: db" with no leading bullet.
		if (!databaseName.isEmpty()) {
			text.append(text.length() > 0 ? "  \u2022  " : "").append("Database: ").append(databaseName);
		}
		if (!userName.isEmpty()) {
			text.append(text.length() > 0 ? "  \u2022  " : "").append("User: ").append(userName);
		}
		statusLabel.setText(text.toString());
		statusLabel.setToolTipText(serverText);
		hideStatus();
	}

	/**
	 * Shows a message with links; the handler is told the target of a clicked link.
	 */
	public void applyMessage(String message, Consumer<String> onLink) {
		messageLink.setText(message);
		messageLink.setVisible(true);
		((GridData) messageLink.getLayoutData()).exclude = false;
		linkHandler = onLink;
		layout(true);
	}

	/**
	 * Shows the connection's name.
	 */
	public void applyConnection(ConnectionHandle connection) {
		statusLabel.setText(connection == null ? "" : connection.getName());
		layout(true);
	}

	/**
	 * Returns the view naming the open saved query.
	 */
	public ConnectionBarView getView() {
		return view;
	}
}
