/*
 * Builds the migration tab's overview controls and stores each one on the owning SqlImportTab,
 * whose other methods then use them; buttons, table events and the source panel call back into the
 * owner. The two-column grid puts each caption beside its control, while the toolbar, unit table
 * and progress label span both columns. Picking a source calls the owner's closeConnection, then
 * loads the chosen connection asynchronously and hands the result back on the UI thread.
 */
package t3.eldanex.gui.sqlmigration;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.gui.dialogs.MessageBoxes;
import t3.sqlnosql.connection.SqlConnectionChooser;
import t3.sqlnosql.connections.SqlConnectionStore;
import t3.utils.export.target.ConnectionMessages;
import t3.utils.export.target.TargetConnectionSelector;
import t3.utils.export.ui.ConnectionActions;
import t3.utils.export.ui.SourcePanel;
import t3.utils.migration.ImportUnit;
import t3.utils.migration.TableSource;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

/**
 * The overview of the migration tab: the source SQL connection, the target MongoDB connection,
 * the actions on units and the table of units (checked units are enabled).
 */
class OverviewContent extends Composite {

	private final SqlImportTab owner;

	/** Shows what the tab is busy with. */
	final Label progressLabel;

	/**
	 * The owner's currentJob must already be set, since the table input and the target and check
	 * callbacks read it; owner.sqlConnection is read only once here.
	 */
	OverviewContent(SqlImportTab owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
		setLayout(new GridLayout(2, false));

		new Label(this, SWT.NONE).setText("Source SQL connection:");
		owner.layoutHost = new Composite(this, SWT.NONE);
		owner.layoutHost.setLayout(new GridLayout());
		owner.layoutHost.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Switching and choosing both open the same chooser.
		owner.sourcePanel = new SourcePanel(owner.layoutHost, new ConnectionActions() {
			@Override
			public void onSwitch() {
				chooseSource();
			}

			@Override
			public void onChoose() {
				chooseSource();
			}
		});
		owner.sourcePanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		new Label(this, SWT.NONE).setText("Target MongoDB connection:");
		// The chosen target's id goes into the current job immediately, before the title is
		// refreshed.
		owner.connectionSelector = new TargetConnectionSelector(this, connection -> {
			owner.currentJob.setTargetConnectionId(connection.getId());
			owner.refreshTitle();
		});

		ToolBar toolBar = ToolBarFactory.DEFAULT.createBar(this);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		owner.importTablesItem = item(toolBar, "Add tables...", owner::importSqlTables);
		owner.importHackoladeItem = item(toolBar, "Add from Hackolade model...", owner::importHackoladeFile);
		owner.customQueryItem = item(toolBar, "Add custom query...", owner::addCustomQuery);
		item(toolBar, "Edit mapping", owner::openSelectedUnits);
		item(toolBar, "Bulk edit...", owner::bulkEditSelected);
		item(toolBar, "Delete", owner::deleteSelected);
		// The three add actions start disabled when there is no source SQL connection yet; edit,
		// bulk edit and delete are always enabled here.
		boolean connected = owner.sqlConnection != null;
		owner.importTablesItem.setEnabled(connected);
		owner.importHackoladeItem.setEnabled(connected);
		owner.customQueryItem.setEnabled(connected);

		owner.unitTable = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		owner.unitTable.getTable().setHeaderVisible(true);
		owner.unitTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		owner.unitTable.setContentProvider(ArrayContentProvider.getInstance());
		// A TableSource shows its display name; any other source shows its plain name.
		column("Source", 220, unit -> unit.getMapping().getSource() instanceof TableSource t ? t.getDisplayName() : unit.getMapping().getSource().getName());
		column("Database", 140, ImportUnit::getDatabase);
		column("Collection", 140, ImportUnit::getCollection);
		column("Write mode", 220, unit -> unit.getWriteMode().toString());
		// Each check box mirrors the unit's enabled flag and is never grayed.
		owner.unitTable.setCheckStateProvider(new org.eclipse.jface.viewers.ICheckStateProvider() {
			@Override
			public boolean isChecked(Object element) {
				return ((ImportUnit) element).isEnabled();
			}

			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
		});
		// The new check state is written into the ImportUnit itself, so isChecked later reads back
		// the same value.
		owner.unitTable.addCheckStateListener(e -> {
			((ImportUnit) e.getElement()).setEnabled(e.getChecked());
			owner.refreshTitle();
		});
		owner.unitTable.addDoubleClickListener(e -> owner.openSelectedUnits());
		// ArrayContentProvider reads the unit collection when the viewer asks, so later changes to
		// it appear only after a refresh or new input.
		owner.unitTable.setInput(owner.currentJob.getUnits());

		progressLabel = new Label(this, SWT.NONE);
		progressLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}

	/**
	 * The item is returned so callers can keep it and enable or disable it later.
	 */
	private static ToolItem item(ToolBar toolBar, String text, Runnable action) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.run());
		return item;
	}

	/**
	 * The label provider casts each row to ImportUnit, so the table must hold only ImportUnit
	 * rows.
	 */
	private void column(String title, int width, java.util.function.Function<ImportUnit, String> text) {
		TableViewerColumn column = new TableViewerColumn(owner.unitTable, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((ImportUnit) element);
			}
		});
	}

	/** Asks for the SQL connection to migrate from and connects to it. */
	private void chooseSource() {
		SqlConnectionChooser chooser = new SqlConnectionChooser(getShell(), "Select SQL connection", SqlConnectionStore.getInstance().getConnections());
		// Cancelling, or confirming with nothing selected, returns early and leaves the current
		// source untouched.
		if (chooser.open() != Window.OK || chooser.getSelected() == null) {
			return;
		}
		owner.closeConnection();
		// Both callbacks go through SwtUtils.asyncExec with this composite, so onConnected and the
		// error box run on the UI thread; a failure appends the exception's message after a blank
		// line.
		AppWindow.getInstance().loadConnection(chooser.getSelected().getId(),
				connection -> SwtUtils.asyncExec(this, () -> owner.onConnected(connection)),
				e -> SwtUtils.asyncExec(this, () -> MessageBoxes.showError(getShell(), ConnectionMessages.connectFailedTitle("source SQL"),
						ConnectionMessages.connectFailedMessage("source SQL") + "\n\n" + e.getMessage())));
	}
}
