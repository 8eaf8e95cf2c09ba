/*
 * Collects optional bulk changes in a JFace dialog. The widgets are built in createDialogArea, and
 * okPressed copies their values into plain fields before the dialog closes, so callers read them
 * through the getters afterwards. A null write mode or enabled flag means leave it as it is; a
 * blank database comes back as an empty string.
 */
package t3.eldanex.gui.sqlmigration;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.export.DocumentClashMode;

/**
 * Asks for the settings to give all selected units: target database, write mode and whether
 * they are enabled; what is left empty stays as it is.
 */
class BulkEditDialog extends Dialog {

	/**
	 * First item of both combos; choosing it yields null.
	 */
	private static final String UNCHANGED = "(unchanged)";

	private String title;

	private Text databaseText;

	private Combo writeModeCombo;

	private Combo enabledCombo;

	private String database;

	private DocumentClashMode writeMode;

	private Boolean enabled;

	BulkEditDialog(Shell shell) {
		super(shell);
	}

	/**
	 * Must be called before the shell is configured, since configureShell reads it.
	 */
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
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("Target database:");
		databaseText = new Text(area, SWT.BORDER);
		databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(area, SWT.NONE).setText("Write mode:");
		writeModeCombo = new Combo(area, SWT.READ_ONLY);
		writeModeCombo.add(UNCHANGED);
		// Modes follow the enum's order after the UNCHANGED entry, so combo index i maps to
		// values()[i - 1].
		for (DocumentClashMode mode : DocumentClashMode.values()) {
			writeModeCombo.add(mode.toString());
		}
		writeModeCombo.select(0);
		new Label(area, SWT.NONE).setText("Units:");
		enabledCombo = new Combo(area, SWT.READ_ONLY);
		enabledCombo.setItems(UNCHANGED, "Enabled", "Disabled");
		enabledCombo.select(0);
		return area;
	}

	@Override
	protected void okPressed() {
		// Read here because the dialog's widgets are disposed once it closes.
		database = databaseText.getText().trim();
		int mode = writeModeCombo.getSelectionIndex();
		// Index 0, or -1 with nothing chosen, means unchanged; index 2 gives the second enum
		// value.
		writeMode = mode <= 0 ? null : DocumentClashMode.values()[mode - 1];
		int state = enabledCombo.getSelectionIndex();
		// Index 1 gives true (Enabled), 2 gives false (Disabled), and 0 gives null.
		enabled = state <= 0 ? null : state == 1;
		super.okPressed();
	}

	String getDatabase() {
		return database;
	}

	DocumentClashMode getWriteMode() {
		return writeMode;
	}

	Boolean getEnabled() {
		return enabled;
	}
}
