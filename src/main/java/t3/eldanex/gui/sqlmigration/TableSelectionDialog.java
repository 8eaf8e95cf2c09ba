/*
 * A JFace dialog that lists every table and view of the SQL connection in a check list, each
 * labelled by schema (or catalog when there is no schema), name and type. setTitle must be called
 * before the dialog opens, because configureShell reads the title when the shell is created. The
 * checked tables are copied into the selected list only on OK, so after Cancel getSelectedTables
 * returns an empty list.
 */
package t3.eldanex.gui.sqlmigration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlTable;

/**
 * Lets the user check the tables and views of the SQL connection to migrate.
 */
class TableSelectionDialog extends Dialog {

	private final SqlConnection connection;

	private final boolean multiple;

	private String title;

	private CheckboxTableViewer viewer;

	private final List<SqlTable> selected = new ArrayList<>();

	TableSelectionDialog(Shell shell, SqlConnection connection, boolean multiple) {
		super(shell);
		this.connection = connection;
		this.multiple = multiple;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	void setTitle(String title) {
		this.title = title;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The multiple flag only switches the row selection style between single and multi.
		viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | (multiple ? SWT.MULTI : SWT.SINGLE));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 400;
		data.heightHint = 300;
		viewer.getTable().setLayoutData(data);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				SqlTable table = (SqlTable) element;
				// A table with neither schema nor catalog shows as "orders (TABLE)"; with schema
				// sales it shows as "sales.orders (TABLE)".
				String schema = table.getSchema() != null ? table.getSchema() : table.getCatalog();
				return (schema == null ? "" : schema + ".") + table.getName() + " (" + table.getType() + ")";
			}
		});
		// Only tables and views are asked for, and the list is read once, when the dialog area is
		// built.
		viewer.setInput(connection.getTables(null, null, "%", new String[] { "TABLE", "VIEW" }));
		return area;
	}

	@Override
	protected void okPressed() {
		// What is returned is the checked rows, not the highlighted ones.
		for (Object element : viewer.getCheckedElements()) {
			selected.add((SqlTable) element);
		}
		super.okPressed();
	}

	/**
	 * Returns the dialog's own list, which is filled only by okPressed.
	 */
	List<SqlTable> getSelectedTables() {
		return selected;
	}
}
