/*
 * A modal dialog that lists every "database.collection" of a connection as a checkable row and, on
 * OK, turns the checked rows into source/target pairs for masking. The list is read once while the
 * dialog area is built, and whether a target-database field appears depends on setAllowEdit being
 * called before that. okPressed fills the selection list, and the caller reads it with
 * getSelections once the dialog returns.
 */
package t3.eldanex.gui.selection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;

/**
 * Lets the user pick the collections of a connection to add as data masking units. Each checked
 * collection becomes a selection from "database.collection" to "database.collection_masked", or,
 * when editing is allowed and a target database is entered, to that database.
 */
public class MaskingSelectionDialog extends Dialog {

	/** One chosen source collection and the collection its masked copy goes to. */
	public static class Selection {

		private final String source;

		private final String target;

		public Selection(String source, String target) {
			this.source = source;
			this.target = target;
		}

		/** "database.collection" of the source. */
		public String getSource() {
			return source;
		}

		/** "database.collection" of the target. */
		public String getTarget() {
			return target;
		}
	}

	private final Connection2 connection;

	/**
	 * Read only in createDialogArea, so changing it after the dialog is built has no effect.
	 */
	private boolean allowEdit = true;

	private Table table;

	private Text targetDatabaseText;

	/**
	 * Filled only in okPressed; it stays empty when the dialog is cancelled.
	 */
	private final List<Selection> selections = new ArrayList<>();

	public MaskingSelectionDialog(Shell parentShell, Connection2 connection) {
		super(parentShell);
		this.connection = connection;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/** Whether the user may send the masked copies to another database. */
	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add data masking units");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		Label label = new Label(area, SWT.WRAP);
		label.setText("Choose the collections of " + connection.getName() + " to mask:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		table = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		tableData.heightHint = 300;
		tableData.widthHint = 420;
		table.setLayoutData(tableData);
		// Every database is listed without a filter, so a large server gives one row per
		// collection across all its databases.
		try {
			for (String database : connection.getDatabaseNames()) {
				for (String collection : connection.listCollectionNames(database, false)) {
					new TableItem(table, SWT.NONE).setText(database + "." + collection);
				}
			}
		} catch (RuntimeException e) {
			// A failure while listing leaves the table empty or holding only the rows added so
			// far. The dialog still opens and shows the message, so the user can cancel.
			Logger.warn(e, "Could not list the collections of {}", connection.getName());
			new Label(area, SWT.WRAP).setText("The collections could not be listed: " + e.getMessage());
		}
		// Without this field, okPressed sees a null text and always uses the "_masked" suffix.
		if (allowEdit) {
			new Label(area, SWT.NONE).setText("Target database (empty: same as source):");
			targetDatabaseText = new Text(area, SWT.BORDER);
			targetDatabaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		return area;
	}

	@Override
	protected void okPressed() {
		// Cleared first so that the list only ever holds the rows checked at this OK.
		selections.clear();
		// Only surrounding blanks are removed, so a field holding only spaces counts as empty.
		String targetDatabase = targetDatabaseText == null ? "" : targetDatabaseText.getText().trim();
		for (TableItem item : table.getItems()) {
			if (item.getChecked()) {
				String source = item.getText();
				// Default target is the source name with a suffix, e.g. "shop.orders" becomes
				// "shop.orders_masked" in the same database.
				String target = source + "_masked";
				if (!targetDatabase.isEmpty()) {
					// The database part is replaced up to the first dot and the rest is kept. For
					// example, "shop.orders" with target "archive" gives "archive.orders". This
					// holds as long as the database name itself contains no dot.
					target = targetDatabase + source.substring(source.indexOf('.'));
				}
				selections.add(new Selection(source, target));
			}
		}
		// Called after the loop so that the selections are read from the table before the dialog
		// closes and its widgets are disposed.
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Add", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/** The checked collections, after OK. */
	public List<Selection> getSelections() {
		return selections;
	}
}
