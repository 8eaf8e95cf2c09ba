package t3.eldanex.gui.reschema;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.task.TaskRegistry;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.task.ReschemaTask;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;

/**
 * The tab of a reschema task: lists the task's units (connection, database, collection). Save
 * writes the task; Run runs it and reports the outcome (the reschema engine is not part of this
 * build, so the run reports that).
 */
public class ReschemaTab extends ActiveView {

	private ReschemaTask task;

	private final Label nameLabel;
	private final Table unitTable;

	private ReschemaTab(Composite parent, DocWriter tabItem, ReschemaTask task) {
		super(parent, SWT.NONE);
		this.task = task;
		setLayout(new GridLayout(3, false));

		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button saveButton = new Button(this, SWT.PUSH);
		saveButton.setText("Save");
		saveButton.addListener(SWT.Selection, e -> save());
		Button runButton = new Button(this, SWT.PUSH);
		runButton.setText("Run");
		runButton.addListener(SWT.Selection, e -> runTask());

		unitTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		unitTable.setHeaderVisible(true);
		unitTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		for (String title : new String[] { "Connection", "Database", "Collection" }) {
			TableColumn column = new TableColumn(unitTable, SWT.NONE);
			column.setText(title);
			column.setWidth(240);
		}
	}

	public static ReschemaTab create(Composite parent, DocWriter tabItem, ReschemaTask task) {
		ReschemaTab tab = new ReschemaTab(parent, tabItem, task);
		tab.initialize();
		return tab;
	}

	/** Shows the task's name and units. */
	public void load(ReschemaTask task) {
		this.task = task;
		nameLabel.setText(task.getName() == null ? "" : task.getName());
		unitTable.removeAll();
		for (ReschemaTask.Unit unit : task.getUnits()) {
			ConnectionInfo connection = ConnectionRegistry.getInstance().findById(unit.getConnectionId());
			TableItem row = new TableItem(unitTable, SWT.NONE);
			row.setText(new String[] { connection != null ? connection.getLabel() : "<Connection not found>",
					String.valueOf(unit.getDatabaseName()), String.valueOf(unit.getCollectionName()) });
		}
	}

	public ReschemaTask getTask() {
		return task;
	}

	private void save() {
		try {
			TaskRegistry.getInstance().save(task);
		} catch (IOException e) {
			Logger.error(e, "Could not save task {}", task.getName());
			MessageBoxes.showErrorException(getShell(), "Save task", e);
		}
	}

	private void runTask() {
		if (!task.run()) {
			MessageBoxes.showError(getShell(), "Reschema", String.valueOf(task.getLastError()));
		}
	}
}
