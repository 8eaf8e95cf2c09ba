/*
 * Edits and runs one migration-to-SQL task in a tab. The constructor builds the form, create()
 * seeds the target and fills the form through load(), and apply() copies the form back into the
 * task before every save, run and save-as. Each combo maps a selection index straight to a
 * connection, because it is kept parallel to a list of connections. Edits mark the tab dirty
 * except while load() is filling the fields, and a successful save or reload clears the mark.
 * While the tab lives it listens to the SQL connection store and rebuilds the target list whenever
 * the store changes.
 */
package t3.eldanex.gui.reversemigration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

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
import t3.task.MigrationToSqlTask;
import t3.task.TaskLauncher;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;

/**
 * The tab of a migration-to-SQL task: the MongoDB source (connection, database, collections) and
 * the SQL target (connection, schema). Save writes the task; Run runs it in the background and
 * reports how it ended.
 */
public class MigrationToSqlTab extends ActiveView implements app.utils.TaskEditor {

	/**
	 * The task being edited. Save-as replaces it with a copy that has a new id, so read it at the
	 * time of use rather than holding on to it.
	 */
	private MigrationToSqlTask task;
	/**
	 * Set by any edit and cleared by a successful save or a reload. A failed save leaves it set,
	 * so closing the tab still asks to save.
	 */
	private boolean dirty;
	/**
	 * True only while load() writes into the fields, so the Modify events that setText fires do
	 * not mark the tab dirty.
	 */
	private boolean loading;

	private final Label nameLabel;
	private final Combo sourceCombo;
	private final Text databaseText;
	private final Text collectionsText;
	private final Combo targetCombo;
	private final Text schemaText;

	/**
	 * Holds the items of sourceCombo in the same order, so sourceCombo index i is
	 * sourceConnections.get(i). Both are rebuilt together in load().
	 */
	private final List<ConnectionInfo> sourceConnections = new ArrayList<>();
	/**
	 * Holds the items of targetCombo in the same order. loadTargets() rebuilds both together, so
	 * targetCombo's selection index maps to an entry here.
	 */
	private final List<SqlConnection> targetConnections = new ArrayList<>();

	private MigrationToSqlTab(Composite parent, DocWriter tabItem, MigrationToSqlTask task) {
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

		new Label(settings, SWT.NONE).setText("MongoDB source connection:");
		sourceCombo = new Combo(settings, SWT.READ_ONLY);
		sourceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(settings, SWT.NONE).setText("Database:");
		databaseText = new Text(settings, SWT.BORDER);
		databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(settings, SWT.NONE).setText("Collections (comma separated):");
		collectionsText = new Text(settings, SWT.BORDER);
		collectionsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		new Label(settings, SWT.NONE).setText("SQL target connection:");
		targetCombo = new Combo(settings, SWT.READ_ONLY);
		targetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(settings, SWT.NONE).setText("Schema:");
		schemaText = new Text(settings, SWT.BORDER);
		schemaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Combo selections and text edits all route to changed(). Programmatic
		// removeAll/add/select calls on the combos do not fire Selection, so refilling a list does
		// not mark the tab dirty.
		sourceCombo.addListener(SWT.Selection, e -> changed());
		targetCombo.addListener(SWT.Selection, e -> changed());
		databaseText.addListener(SWT.Modify, e -> changed());
		collectionsText.addListener(SWT.Modify, e -> changed());
		schemaText.addListener(SWT.Modify, e -> changed());
		// An SQL connection added, changed or removed meanwhile is offered at once, the chosen one kept.
		Runnable targetsChanged = () -> SwtUtils.runAsync(targetCombo, () -> loadTargets(targetCombo.getSelectionIndex() < 0 ? null
				: targetConnections.get(targetCombo.getSelectionIndex()).getId()));
		// The listener is dropped again when the tab is disposed, so the store no longer calls
		// back into a disposed tab.
		SqlConnectionStore.getInstance().addListener(targetsChanged);
		addDisposeListener(e -> SqlConnectionStore.getInstance().removeListener(targetsChanged));
	}

	/**
	 * Creates the tab for the task; a given SQL connection becomes the target when the task has
	 * none yet.
	 */
	public static MigrationToSqlTab create(Composite parent, DocWriter tabItem, SqlConnection targetConnection, MigrationToSqlTask task) {
		// The given connection is used only when the task has no target yet. A reopened task
		// therefore keeps the target it was saved with.
		if (targetConnection != null && task.getSqlTarget().getConnectionId() == null) {
			task.getSqlTarget().setConnectionId(targetConnection.getId());
		}
		MigrationToSqlTab tab = new MigrationToSqlTab(parent, tabItem, task);
		// Initialization runs before load(), so the fields are filled into a fully set-up view.
		tab.initialize();
		tab.load(task);
		return tab;
	}

	/** Shows the task's settings. */
	private void load(MigrationToSqlTask task) {
		this.task = task;
		// The flag is reset in finally, so an exception while filling the fields cannot leave the
		// tab ignoring every later edit.
		loading = true;
		try {
			nameLabel.setText(task.getName() == null ? "" : task.getName());
			sourceConnections.clear();
			sourceConnections.addAll(ConnectionRegistry.getInstance().getConnections());
			sourceCombo.removeAll();
			for (ConnectionInfo info : sourceConnections) {
				sourceCombo.add(info.getName());
				// If no registered connection has the task's source id, for example because it was
				// deleted, the combo is left unselected and apply() will store a null source.
				if (info.getId().equals(task.getSourceConnectionId())) {
					sourceCombo.select(sourceCombo.getItemCount() - 1);
				}
			}
			databaseText.setText(task.getSourceDatabase());
			collectionsText.setText(String.join(", ", task.getSourceCollections()));
			// The target combo is filled by the same code the store listener uses. Here the task's
			// saved target id is selected.
			loadTargets(task.getSqlTarget().getConnectionId());
			schemaText.setText(task.getSqlTarget().getSchema());
		} finally {
			loading = false;
		}
		layout(true, true);
		// Cleared after the layout, because whatever the fields received while loading counts as
		// the task's saved state.
		dirty = false;
	}

	/** Lists the saved SQL connections as targets, the one with this id selected. */
	private void loadTargets(UUID selected) {
		// If the id to keep no longer belongs to any stored connection, nothing is selected
		// afterwards.
		targetConnections.clear();
		targetConnections.addAll(SqlConnectionStore.getInstance().getConnections());
		targetCombo.removeAll();
		for (SqlConnection connection : targetConnections) {
			targetCombo.add(connection.getName());
			if (connection.getId().equals(selected)) {
				targetCombo.select(targetCombo.getItemCount() - 1);
			}
		}
	}

	private void changed() {
		// Edits made while loading do not count. For example, load() setting databaseText fires
		// Modify while loading is true, so dirty stays false.
		if (!loading) {
			dirty = true;
		}
	}

	/** Copies the fields into the task. */
	private void apply() {
		// The index is -1 when nothing is selected, and that is stored as a null id. Otherwise the
		// parallel list supplies the id.
		int source = sourceCombo.getSelectionIndex();
		task.setSourceConnectionId(source < 0 ? null : sourceConnections.get(source).getId());
		task.setSourceDatabase(databaseText.getText().trim());
		List<String> collections = new ArrayList<>();
		// Splits on commas, drops blank entries and trims the rest. For example, " a, ,b " gives
		// [a, b], and an empty field gives an empty list.
		for (String name : Arrays.asList(collectionsText.getText().split(","))) {
			if (!name.isBlank()) {
				collections.add(name.trim());
			}
		}
		task.setSourceCollections(collections);
		int target = targetCombo.getSelectionIndex();
		UUID targetId = target < 0 ? null : targetConnections.get(target).getId();
		task.getSqlTarget().setConnectionId(targetId);
		task.getSqlTarget().setSchema(schemaText.getText().trim());
	}

	private void save() {
		apply();
		try {
			// dirty is cleared only after the registry's save returns. An IOException is logged
			// and shown, and the tab stays dirty.
			TaskRegistry.getInstance().save(task);
			dirty = false;
		} catch (IOException e) {
			Logger.error(e, "Could not save task {}", task.getName());
			MessageBoxes.showErrorException(getShell(), "Save task", e);
		}
	}

	/** File > Load task: picks a saved task of this kind and opens it in its tab. */
	@Override
	public void load() {
		new app.task.ui.SavedTaskLoader(new app.task.ui.TaskBuilder().withAction(task.getType()).withShell(getShell()).build()).load();
	}

	/** File > Save task: as the tab's own Save. */
	@Override
	public void saveTask() {
		save();
	}

	/** File > Save task as: saves a copy under the name the user gives, which the tab then edits. */
	@Override
	public void saveTaskAs() {
		new app.task.ui.TaskBuilder().withShell(getShell()).withFactory((name, asNew) -> {
			// The form is applied to the current task before it is copied, so the copy carries the
			// unsaved edits.
			apply();
			task = (MigrationToSqlTask) task.copyTask();
			// A fresh id makes the copy a separate task instead of overwriting the one it came
			// from.
			task.regenerateId();
			return task;
		}).onSaved(saved -> {
			// Reloading shows the copy's name and clears dirty. An & in the name is doubled
			// because SWT tab text treats a single & as a mnemonic marker.
			load(task);
			getTabItem().setText(task.getName().replace("&", "&&"));
			// The tab is registered under the copy's new id.
			app.eldanex.gui.OpenItemTabs.getInstance().register(this, task.getId());
		}).build().save(true);
	}

	private void runTask() {
		apply();
		// The task is captured here, so the result message always refers to the task that ran,
		// even if save-as swaps this.task before the run ends.
		MigrationToSqlTask toRun = task;
		TaskLauncher.launch(toRun, done -> {
			SwtUtils.runAsync(this, () -> {
				// The callback comes back on the UI thread through runAsync. done is false on
				// failure, and the task's last error is then shown.
				if (done) {
					MessageBoxes.showInfo(getShell(), "Migration to SQL", "The collections were migrated.");
				} else {
					MessageBoxes.showError(getShell(), "Migration to SQL", String.valueOf(toRun.getLastError()));
				}
			});
		});
	}

	@Override
	public boolean hasUnsavedChanges() {
		return dirty;
	}

	/** Closing the tab (its ×, Close tab, File > Exit) with unsaved changes asks to save them, as the import tabs do; Cancel keeps it. */
	@Override
	public void confirmClose(app.utils.PromptResult result) {
		// A clean tab returns without prompting. The factory applies the form to the same task, so
		// saving from the prompt keeps its id.
		if (dirty) {
			app.task.ui.CloseTabPrompt.promptSave(this, result, new app.task.ui.TaskBuilder().withId(task.getId()).withName(task.getName())
					.withShell(getShell()).withFactory((name, asNew) -> {
				apply();
				return task;
			}).onSaved(saved -> dirty = false).build());
		}
	}
}
