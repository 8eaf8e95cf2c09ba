package app.connections.tree;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.sqlnosql.connections.SqlConnection;

/**
 * Edits the name, JDBC URL and user of an SQL connection; OK writes them into the connection.
 */
class SqlConnectionEditor extends Dialog {

	private final SqlConnection connection;
	private Text name;
	private Text url;
	private Text user;

	SqlConnectionEditor(Shell shell, SqlConnection connection) {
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
		return area;
	}

	private static Text field(Composite parent, String label, String value) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 350;
		text.setLayoutData(data);
		text.setText(value == null ? "" : value);
		return text;
	}

	@Override
	protected void okPressed() {
		connection.setName(name.getText().trim());
		connection.setUrl(url.getText().trim());
		connection.setUsername(user.getText().trim());
		super.okPressed();
	}
}
