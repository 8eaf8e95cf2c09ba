/*
 * Builds its controls in createDialogArea, where the connection combo and the connections list are
 * filled in the same order, so selectedConnection can turn a combo index straight into a
 * connection. Choosing a connection reloads the database list, and every selection change checks
 * again whether OK may be enabled. okPressed turns the selected list entries and the format index
 * into export sources and an ExportType, stores both in the shared model and only then closes the
 * dialog. The model also supplies the format that is preselected when the dialog opens.
 */
package t3.utils.export.wizard.model.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import t3.core.types.OperationKind;
import t3.utils.export.source.DatabaseExportSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.sources.BucketNode;
import t3.utils.export.wizard.model.ConnectionSourceModel;
import t3.utils.export.wizard.model.types.ExportType;

/**
 * Picks what to export when nothing exportable is selected in the tree: one of the open
 * connections, then either all its databases or some of them, and the export format. OK fills the
 * model with one source per chosen database (or one for the whole server) and the format.
 */
public class ExportSourceDialog extends Dialog {

	/**
	 * Always the first entry of the database list; okPressed recognises it by comparing the
	 * selected strings with this text.
	 */
	private static final String ALL_DATABASES = "(All databases)";

	private final ConnectionSourceModel model;
	private final Set<OperationKind> operations;
	/**
	 * Parallel to the items of connectionCombo: combo index i is connections.get(i). It is filled
	 * once, when the dialog area is built.
	 */
	private final List<Connection2> connections = new ArrayList<>();

	private Combo connectionCombo;
	private org.eclipse.swt.widgets.List databaseList;
	private Combo typeCombo;

	public ExportSourceDialog(Shell parentShell, ConnectionSourceModel model, Set<OperationKind> operations) {
		super(parentShell);
		this.model = model;
		this.operations = operations;
		// RESIZE is added so the database list, whose layout data grabs the extra space, can grow
		// with the shell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The title is "Export" only when an operation set was given and it contains EXPORT.
		shell.setText(operations != null && operations.contains(OperationKind.EXPORT) ? "Export" : "Select Source");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		new Label(area, SWT.NONE).setText("Connection:");
		connectionCombo = new Combo(area, SWT.READ_ONLY);
		connectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The list holds the registry's active connections as they were when the dialog opened.
		connections.addAll(ConnectionRegistry.getInstance().getActiveConnections());
		for (Connection2 connection : connections) {
			connectionCombo.add(connection.getInfo().getDisplayName());
		}

		Label databasesLabel = new Label(area, SWT.NONE);
		databasesLabel.setText("Databases:");
		databasesLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		databaseList = new org.eclipse.swt.widgets.List(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
		listData.heightHint = 160;
		listData.widthHint = 320;
		databaseList.setLayoutData(listData);

		new Label(area, SWT.NONE).setText("Format:");
		typeCombo = new Combo(area, SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (ExportType type : ExportType.values()) {
			typeCombo.add(type.getTitle());
		}
		// Items were added in values() order, so a combo index equals the enum ordinal; okPressed
		// maps the chosen index back the same way.
		typeCombo.select(model.getExportType().ordinal());

		// Selecting programmatically does not fire SWT.Selection, so the first connection's
		// databases are loaded by an explicit call below.
		connectionCombo.addListener(SWT.Selection, e -> loadDatabases());
		databaseList.addListener(SWT.Selection, e -> updateOkButton());
		// With no active connection nothing is selected, the database list stays empty and OK
		// stays disabled.
		if (!connections.isEmpty()) {
			connectionCombo.select(0);
			loadDatabases();
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The OK button exists only after the super call, so this is the first updateOkButton call
		// that can reach it; the ones made from createDialogArea found no button.
		updateOkButton();
	}

	private Connection2 selectedConnection() {
		int index = connectionCombo.getSelectionIndex();
		// The combo reports -1 when nothing is selected, which maps to null.
		return index < 0 ? null : connections.get(index);
	}

	private void loadDatabases() {
		databaseList.removeAll();
		Connection2 connection = selectedConnection();
		if (connection != null) {
			// The whole-server entry is added before the names are fetched, so it is still offered
			// when listing the databases fails.
			databaseList.add(ALL_DATABASES);
			try {
				for (String name : connection.getDatabaseNames()) {
					databaseList.add(name);
				}
			} catch (RuntimeException e) {
				// Only RuntimeException is caught; names added before the failure stay in the
				// list.
				Logger.warn(e, "Could not list the databases of " + connection.getInfo().getName());
			}
			// Preselecting the whole-server entry enables OK as soon as a connection is chosen.
			databaseList.select(0);
		}
		updateOkButton();
	}

	private void updateOkButton() {
		// getButton returns null until the button bar has been created.
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(selectedConnection() != null && databaseList.getSelectionCount() > 0);
		}
	}

	@Override
	protected void okPressed() {
		Connection2 connection = selectedConnection();
		List<ExportSource> sources = new ArrayList<>();
		List<String> databases = List.of(databaseList.getSelection());
		// The whole-server entry takes precedence: selecting "(All databases)" together with two
		// named databases gives a single BucketNode and no per-database sources.
		if (databases.contains(ALL_DATABASES)) {
			// connection is not null here, because OK is enabled only while a connection is
			// selected.
			sources.add(new BucketNode(connection.getId()));
		} else {
			for (String database : databases) {
				sources.add(new DatabaseExportSource(connection.getId(), database));
			}
		}
		model.setSources(sources);
		// Math.max maps a missing selection (-1) to the first format.
		model.setExportType(ExportType.values()[Math.max(0, typeCombo.getSelectionIndex())]);
		// The model is filled before super.okPressed sets the OK return code and closes the
		// dialog.
		super.okPressed();
	}

	/**
	 * The item the dialog asked to open instead of exporting (its return code is then neither OK
	 * nor CANCEL); this dialog only exports, so always null.
	 */
	public Object getOpenItem() {
		return null;
	}
}
