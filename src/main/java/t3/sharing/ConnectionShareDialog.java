/*
 * Builds a confirmation dialog that lists the connections about to be shared, one table row each.
 * It returns the user's choice through the standard OK and Cancel ids. The list is read only when
 * the dialog area is created, so it must be set before the dialog opens.
 */
package t3.sharing;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.utils.connman.ConnectionHandle;
import app.utils.connman.ConnectionInfo;
import app.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;

/**
 * Shows which connections a share sends and what of them goes out (the name and the connection
 * string without the password) before they are sent; OK shares them, Cancel keeps them back.
 */
public class ConnectionShareDialog extends BaseDialog {

	private final List<ConnectionHandle> connections;

	public ConnectionShareDialog(Shell parentShell, List<ConnectionHandle> connections) {
		super(parentShell);
		this.connections = connections;
		setPreferredSize(560, 260);
		setDialogTitle("Share connection");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		addHeading(container, "Connections to share");
		addDescription(container, "The recipients get these settings. Passwords are not shared.");
		Table table = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		new TableColumn(table, SWT.NONE).setText("Name");
		new TableColumn(table, SWT.NONE).setText("Connection string");
		// A row comes from getInfo when present, using getUri(false). A handle without info that
		// is a SqlConnection shows its own name and getUrl instead. Any other handle gets no row.
		for (ConnectionHandle handle : connections) {
			ConnectionInfo info = handle.getInfo();
			if (info != null) {
				new TableItem(table, SWT.NONE).setText(new String[] { info.getName(), info.getUri(false) });
			} else if (handle instanceof t3.sqlnosql.connections.SqlConnection sql) {
				new TableItem(table, SWT.NONE).setText(new String[] { sql.getName(), sql.getUrl() });
			}
		}
		// Columns are packed after all rows are added, so each width fits its longest text.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is relabelled Share and made the default button, so Enter confirms the share.
		createButton(parent, IDialogConstants.OK_ID, "Share", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
}
