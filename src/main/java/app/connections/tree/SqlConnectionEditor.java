/*
 * A dialog with four text fields filled from the connection when the dialog area is built. Test
 * builds a separate connection from the typed values, opens it under a busy cursor and reports
 * success or the exception. Only OK copies the values into the edited connection; Cancel leaves it
 * unchanged.
 */
package app.connections.tree;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.dialogs.MessageBoxes;
import t3.sqlnosql.connections.SqlConnection;

/**
 * Edits the name, JDBC URL, user and password of an SQL connection; OK writes them into the
 * connection, Test signs in with them and tells how that went.
 */
public class SqlConnectionEditor extends Dialog {

	/**
	 * Set above CLIENT_ID so it does not clash with the standard OK and Cancel ids.
	 */
	static final int TEST_ID = IDialogConstants.CLIENT_ID + 1;

	private final SqlConnection connection;
	private Text name;
	private Text url;
	private Text user;
	private Text password;

	public SqlConnectionEditor(Shell shell, SqlConnection connection) {
		super(shell);
		this.connection = connection;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("SQL connection");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		name = field(area, "Name:", connection.getName());
		url = field(area, "JDBC URL:", connection.getUrl());
		user = field(area, "User:", connection.getUsername());
		// SWT.PASSWORD masks the typed characters.
		password = field(area, "Password:", connection.getPassword(), SWT.PASSWORD);
		return area;
	}

	private static Text field(Composite parent, String label, String value) {
		return field(parent, label, value, SWT.NONE);
	}

	private static Text field(Composite parent, String label, String value, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | style);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Sets a width hint of 350 pixels, while the field still fills its column.
		data.widthHint = 350;
		text.setLayoutData(data);
		// Text.setText rejects null, so a missing value shows as an empty field.
		text.setText(value == null ? "" : value);
		return text;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Created before the standard buttons, so Test comes before OK and Cancel.
		createButton(parent, TEST_ID, "&Test", false);
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == TEST_ID) {
			test();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/** Signs in with the values as typed (nothing is saved) and shows whether the server let us in. */
	private void test() {
		SqlConnection typed = new SqlConnection(name.getText().trim(), url.getText().trim(), user.getText().trim());
		// Unlike the other fields, the password is not trimmed, so any spaces in it are kept.
		typed.setPassword(password.getText());
		// A one-slot array lets the lambda hand its exception back to this method.
		Exception[] failure = new Exception[1];
		// showWhile runs the check on the UI thread with a busy cursor and blocks until it ends.
		BusyIndicator.showWhile(getShell().getDisplay(), () -> {
			// try-with-resources closes the test connection. An exception from opening, from the
			// metadata call or from closing marks the test as failed.
			try (t3.sqlnosql.connection.SqlConnection opened = t3.sqlnosql.connection.SqlConnection.open(typed)) {
				opened.getJdbcConnection().getMetaData();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] == null) {
			MessageBoxes.showInfo(getShell(), "Test connection", "Connected to " + typed + ".");
		} else {
			MessageBoxes.showError(getShell(), "Test connection", "Could not connect to " + typed + ".", failure[0]);
		}
	}

	@Override
	protected void okPressed() {
		// The fields are read before super.okPressed, which closes the dialog and disposes them.
		connection.setName(name.getText().trim());
		connection.setUrl(url.getText().trim());
		connection.setUsername(user.getText().trim());
		connection.setPassword(password.getText());
		super.okPressed();
	}
}
