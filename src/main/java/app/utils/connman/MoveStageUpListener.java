/*
 * Modal export dialog. setConnections must be called before the dialog opens, because
 * createDialogArea builds one checked table row per stored handle, and only once. okPressed
 * gathers the checked rows and asks for a target file. It then passes the handles and the
 * passwords choice to the registry's exportConnections and writes the returned text as UTF-8. The
 * dialog closes only after a successful write; an empty selection, a cancelled file dialog or a
 * write error keeps it open.
 */
package app.utils.connman;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.utils.gui.dialogs.BaseDialog;
import app.utils.gui.dialogs.MessageBoxes;

/**
 * The Connection Manager's export window: the chosen connections with check boxes, whether to
 * include passwords, and Export, which writes the checked ones to a JSON file the import window
 * reads back.
 */
class MoveStageUpListener extends BaseDialog {

	private final ConnectionManager manager;
	/**
	 * Filled by setConnections and read only when the dialog area is built.
	 */
	private final List<ConnectionHandle> connections = new ArrayList<>();
	private Table table;
	private Button passwords;

	MoveStageUpListener(Shell parent, ConnectionManager manager) {
		super(parent);
		this.manager = manager;
		setShellTitle("Export Connections");
	}

	void setConnections(Collection<?> items) {
		// Cleared first, so a second call replaces the list instead of adding to it.
		connections.clear();
		for (Object item : items) {
			// Non-handles and handles without info are dropped, e.g. two connections and a folder
			// give two rows.
			if (item instanceof ConnectionHandle && ((ConnectionHandle) item).getInfo() != null) {
				connections.add((ConnectionHandle) item);
			}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite body = new Composite(area, SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(body, SWT.NONE).setText("Connections to export:");
		table = new Table(body, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.widthHint = 420;
		tableData.heightHint = 200;
		table.setLayoutData(tableData);
		for (ConnectionHandle handle : connections) {
			TableItem item = new TableItem(table, SWT.NONE);
			// The row text is the name, two spaces, then the server description in brackets.
			item.setText(handle.getName() + "  (" + handle.getInfo().getServerDescription() + ")");
			// The handle is stored on the row so okPressed can map checked rows back to it.
			item.setData(handle);
			item.setChecked(true);
		}
		passwords = new Button(body, SWT.CHECK);
		passwords.setText("Include passwords and other secrets (stored as plain text)");
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK id is relabelled, so Export... still goes through okPressed.
		createButton(parent, IDialogConstants.OK_ID, "Export...", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		List<ConnectionHandle> chosen = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			if (item.getChecked()) {
				chosen.add((ConnectionHandle) item.getData());
			}
		}
		// Returning before super.okPressed keeps the dialog open.
		if (chosen.isEmpty()) {
			MessageBoxes.showInfo(getShell(), "Export Connections", "No connection is checked.");
			return;
		}
		FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
		fileDialog.setText("Export Connections");
		fileDialog.setFilterExtensions(new String[] { "*.json", "*.*" });
		fileDialog.setFileName("connections.json");
		// With overwrite on, the file dialog asks before replacing an existing file.
		fileDialog.setOverwrite(true);
		String path = fileDialog.open();
		// Cancelling the file dialog keeps the export dialog open.
		if (path == null) {
			return;
		}
		try {
			// The passwords check box is read at the moment of export.
			write(Path.of(path), chosen, passwords.getSelection());
		} catch (IOException e) {
			// A failed write is logged and shown, and the dialog stays open for another try.
			Logger.error(e, "Export of connections failed");
			MessageBoxes.showError(getShell(), "Export Connections", "Could not write " + path + ": " + e.getMessage());
			return;
		}
		MessageBoxes.showInfo(getShell(), "Export Connections", chosen.size() + " connection(s) exported to " + path + ".");
		// Closes only after a successful write and its confirmation.
		super.okPressed();
	}

	/** Writes the connections to {@code file} in the export layout. */
	void write(Path file, List<ConnectionHandle> chosen, boolean withPasswords) throws IOException {
		// writeString creates or truncates the file, so the export replaces any earlier content.
		Files.writeString(file, manager.getRegistry().exportConnections(chosen, withPasswords), StandardCharsets.UTF_8);
	}
}
