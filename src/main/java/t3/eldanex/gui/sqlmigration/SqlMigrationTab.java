package t3.eldanex.gui.sqlmigration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.task.TaskRegistry;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.sqlnosql.connections.SqlConnection;
import t3.sqlnosql.connections.SqlConnectionStore;
import t3.task.SqlMigrationTask;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;

/**
 * The tab of a migration-from-SQL task as the task list opens it: the SQL source (connection,
 * schema, tables) and the MongoDB target (connection, database). Save writes the task; Run runs
 * it, which reports that the migration engine is not part of this build.
 */
public class SqlMigrationTab extends ActiveView {

	private SqlMigrationTask task;
	private boolean dirty;
	private boolean loading;

	private final Label nameLabel;
	private final Combo sourceCombo;
	private final Text schemaText;
	private final Text tablesText;
	private final Combo targetCombo;
	private final Text databaseText;

	private final List<SqlConnection> sourceConnections = new ArrayList<>();
	private final List<ConnectionInfo> targetConnections = new ArrayList<>();

	private SqlMigrationTab(Composite parent, DocWriter tabItem, SqlMigrationTask task) {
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

		Composite settings = new Composite(this, SWT.NONE);
		settings.setLayout(new GridLayout(2, false));
		settings.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

		new Label(settings, SWT.NONE).setText("SQL source connection:");
		sourceCombo = new Combo(settings, SWT.READ_ONLY);
		sourceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(settings, SWT.NONE).setText("Schema:");
		schemaText = new Text(settings, SWT.BORDER);
		schemaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(settings, SWT.NONE).setText("Tables (comma separated):");
		tablesText = new Text(settings, SWT.BORDER);
		tablesText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		new Label(settings, SWT.NONE).setText("MongoDB target connection:");
		targetCombo = new Combo(settings, SWT.READ_ONLY);
		targetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(settings, SWT.NONE).setText("Database:");
		databaseText = new Text(settings, SWT.BORDER);
		databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		sourceCombo.addListener(SWT.Selection, e -> changed());
		targetCombo.addListener(SWT.Selection, e -> changed());
		schemaText.addListener(SWT.Modify, e -> changed());
		tablesText.addListener(SWT.Modify, e -> changed());
		databaseText.addListener(SWT.Modify, e -> changed());
	}

	/**
	 * Creates the tab for the task; a given SQL connection becomes the source when the task has
	 * none yet.
	 */
	public static SqlMigrationTab create(Composite parent, DocWriter tabItem, SqlConnection sourceConnection, SqlMigrationTask task) {
		if (sourceConnection != null && task.getSqlSource().getConnectionId() == null) {
			task.getSqlSource().setConnectionId(sourceConnection.getId());
		}
		SqlMigrationTab tab = new SqlMigrationTab(parent, tabItem, task);
		tab.initialize();
		tab.load(task);
		return tab;
	}

	/** Shows the task's settings. */
	public void load(SqlMigrationTask task) {
		this.task = task;
		loading = true;
		try {
			nameLabel.setText(task.getName() == null ? "" : task.getName());
			sourceConnections.clear();
			sourceConnections.addAll(SqlConnectionStore.getInstance().getConnections());
			sourceCombo.removeAll();
			for (SqlConnection connection : sourceConnections) {
				sourceCombo.add(connection.getName());
				if (connection.getId().equals(task.getSqlSource().getConnectionId())) {
					sourceCombo.select(sourceCombo.getItemCount() - 1);
				}
			}
			schemaText.setText(task.getSqlSource().getSchema());
			tablesText.setText(String.join(", ", task.getSqlSource().getTables()));
			targetConnections.clear();
			targetConnections.addAll(ConnectionRegistry.getInstance().getConnections());
			targetCombo.removeAll();
			for (ConnectionInfo info : targetConnections) {
				targetCombo.add(info.getName());
				if (info.getId().equals(task.getTargetConnectionId())) {
					targetCombo.select(targetCombo.getItemCount() - 1);
				}
			}
			databaseText.setText(task.getTargetDatabase());
		} finally {
			loading = false;
		}
		layout(true, true);
		dirty = false;
	}

	public SqlMigrationTask getTask() {
		return task;
	}

	private void changed() {
		if (!loading) {
			dirty = true;
		}
	}

	/** Copies the fields into the task. */
	private void apply() {
		int source = sourceCombo.getSelectionIndex();
		task.getSqlSource().setConnectionId(source < 0 ? null : sourceConnections.get(source).getId());
		task.getSqlSource().setSchema(schemaText.getText().trim());
		List<String> tables = new ArrayList<>();
		for (String name : tablesText.getText().split(",")) {
			if (!name.isBlank()) {
				tables.add(name.trim());
			}
		}
		task.getSqlSource().setTables(tables);
		int target = targetCombo.getSelectionIndex();
		task.setTargetConnectionId(target < 0 ? null : targetConnections.get(target).getId());
		task.setTargetDatabase(databaseText.getText().trim());
	}

	private void save() {
		apply();
		try {
			TaskRegistry.getInstance().save(task);
			dirty = false;
		} catch (IOException e) {
			Logger.error(e, "Could not save task {}", task.getName());
			MessageBoxes.showErrorException(getShell(), "Save task", e);
		}
	}

	private void runTask() {
		apply();
		if (!task.run()) {
			MessageBoxes.showError(getShell(), "Migration from SQL", String.valueOf(task.getLastError()));
		}
	}

	@Override
	public boolean hasUnsavedChanges() {
		return dirty;
	}
}
