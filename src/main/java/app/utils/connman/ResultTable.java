/*
 * A modal dialog whose text field is parsed again on every edit by the registry's readConnections.
 * The connections this yields are held in found and shown as checked table rows, each carrying its
 * ConnectionInfo as item data. Choosing a file only copies the file's text into the field, which
 * triggers the same parsing. On Import, the ConnectionInfo objects of the checked rows get fresh
 * ids and the target's folder, are added to the registry, and then the dialog closes.
 */
package app.utils.connman;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.gui.dialogs.BaseDialog;
import app.utils.gui.dialogs.MessageBoxes;

/**
 * The Connection Manager's import window: reads an export file (or connection strings, one a
 * line) from a file or from the text field, lists the connections found with check boxes, and
 * Import saves the checked ones into the target folder, each under a new id.
 */
class ResultTable extends BaseDialog {

	private final ConnectionManager manager;
	private final ConnectionHandle target;
	/**
	 * Holds the connections from the last parse; it is cleared before each parse, so a failed
	 * parse leaves it empty.
	 */
	private final List<ConnectionInfo> found = new ArrayList<>();
	private Text source;
	private Table table;

	ResultTable(Shell parent, ConnectionManager manager, ConnectionHandle target) {
		super(parent);
		this.manager = manager;
		this.target = target;
		setShellTitle("Import Connections");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite body = new Composite(area, SWT.NONE);
		body.setLayout(new GridLayout(2, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label label = new Label(body, SWT.WRAP);
		label.setText("Connection strings (one a line), or choose an export file:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		source = new Text(body, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		GridData sourceData = new GridData(SWT.FILL, SWT.FILL, true, false);
		sourceData.heightHint = 70;
		sourceData.widthHint = 420;
		source.setLayoutData(sourceData);
		// Reparses the whole text on every keystroke or paste.
		source.addListener(SWT.Modify, e -> read(source.getText()));
		Button choose = new Button(body, SWT.PUSH);
		choose.setText("Choose file...");
		choose.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		choose.addListener(SWT.Selection, e -> chooseFile());
		new Label(body, SWT.NONE).setText("Connections found:");
		// This empty label fills the second column so that the table starts on a new row.
		new Label(body, SWT.NONE);
		// SWT.CHECK gives each row the check box that okPressed reads.
		table = new Table(body, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		tableData.heightHint = 160;
		table.setLayoutData(tableData);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Import", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	private void chooseFile() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		fileDialog.setText("Import Connections");
		fileDialog.setFilterExtensions(new String[] { "*.json;*.txt", "*.*" });
		String path = fileDialog.open();
		// A null path means the file dialog was cancelled.
		if (path == null) {
			return;
		}
		try {
			// Setting the text fires the Modify listener, so the file is parsed through read.
			source.setText(Files.readString(Path.of(path), StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Cannot read {0}", path);
			MessageBoxes.showError(getShell(), "Import Connections", "Could not read " + path + ": " + e.getMessage());
		}
	}

	/** Lists the connections found in {@code text}. */
	void read(String text) {
		// Text that does not parse is not treated as an error: the exception is logged at debug
		// level, found stays empty, and the table is emptied.
		found.clear();
		try {
			found.addAll(manager.getRegistry().readConnections(text));
		} catch (RuntimeException e) {
			Logger.debug("Not an export file: {0}", e.getMessage());
		}
		// read can run before the table exists or after it is disposed; in that case only found is
		// updated.
		if (table == null || table.isDisposed()) {
			return;
		}
		table.removeAll();
		for (ConnectionInfo info : found) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(info.getName() + "  (" + info.getServerDescription() + ")");
			item.setData(info);
			// Every connection found starts checked, so Import takes all of them unless the user
			// unchecks some.
			item.setChecked(true);
		}
	}

	@Override
	protected void okPressed() {
		List<ConnectionInfo> chosen = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			if (item.getChecked()) {
				chosen.add((ConnectionInfo) item.getData());
			}
		}
		// With nothing checked, the dialog stays open because super.okPressed is never reached.
		if (chosen.isEmpty()) {
			MessageBoxes.showInfo(getShell(), "Import Connections", "No connection is checked.");
			return;
		}
		importAll(chosen);
		super.okPressed();
	}

	/** Saves the connections into the target folder, each under a new id. */
	void importAll(List<ConnectionInfo> chosen) {
		// A null or root target puts the connections at the top level with a null folder id;
		// otherwise they go into the target's folder.
		UUID folder = target == null || target.isRoot() ? null : target.getId();
		for (ConnectionInfo info : chosen) {
			// The ConnectionInfo objects from the parse are changed in place: the id read from the
			// text is replaced by a random one before the connection is added.
			info.setId(UUID.randomUUID());
			info.setFolderId(folder);
			manager.getRegistry().addConnection(info);
		}
	}
}
