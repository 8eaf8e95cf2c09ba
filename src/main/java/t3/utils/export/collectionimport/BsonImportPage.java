/*
 * Provides the editor page behind the BSON import tabs. The constructor builds the widgets, loads
 * the saved options into the controls and picks the target. apply copies the page back into the
 * task, and run validates, applies and launches the task, reporting back on the UI thread.
 * revalidate keeps the problem text and the Run button in step with getProblems. Subclass source
 * accessors and mode flags are already called during construction.
 */
package t3.utils.export.collectionimport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.task.ui.AppAction;
import app.task.ui.TaskBuilder;
import app.utils.Option;
import app.utils.PromptResult;
import app.utils.connman.Connection2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.task.BsonRestoreTask;
import t3.task.TaskLauncher;
import t3.utils.export.optionsets.ImportOptionSet;
import t3.utils.gui.OptionControl;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.TabItemWrapper;

/**
 * The page of a BSON import task: the source (a dump folder or an archive), the target connection
 * and database, and the restore options, which go to the task's restore tool as it runs.
 */
abstract class BsonImportPage extends AbstractBsonImportPage {

	/**
	 * Subclasses cast this to their own task type.
	 */
	protected final BsonRestoreTask task;

	/**
	 * Returned by getOptionSets, and filled from the selected controls at the end of construction.
	 */
	private final ImportOptionSet optionSet = new ImportOptionSet();

	private Text sourceText;

	private Text databaseText;

	private Label problemLabel;

	private Button runButton;

	BsonImportPage(Composite parent, DocWriter tabItem, Connection2 connection, BsonRestoreTask task, AppAction kind) {
		super(parent, connection);
		this.task = task;
		// Held true for the whole build and cleared only as the constructor's last step.
		this.loading = true;
		this.titleBar = new TabItemWrapper(tabItem);
		// The dirty state comes from modified, the action handler copies the page into the task,
		// and a save clears the dirty state and renames the tab.
		this.helpContext = new TaskBuilder().taskId(task.getId()).taskName(task.getName()).action(kind).shell(getShell())
				.setIsDirty(() -> modified).setActionHandler((name, asNew) -> apply()).setOnSave(this::saved).build();
		setLayout(new GridLayout(1, false));
		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(2, false));
		Button save = new Button(buttons, SWT.PUSH);
		save.setText("Save Task");
		save.addListener(SWT.Selection, e -> helpContext.save(false));
		runButton = new Button(buttons, SWT.PUSH);
		runButton.setText("Run");
		runButton.addListener(SWT.Selection, e -> run());

		Composite source = new Composite(this, SWT.NONE);
		source.setLayout(new GridLayout(3, false));
		source.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// isFolderMode and getSource are subclass overrides called from this constructor, so they
		// may rely only on task, which is already set.
		new Label(source, SWT.NONE).setText(isFolderMode() ? "Dump folder:" : "Archive:");
		sourceText = text(source, getSource());
		Button browse = new Button(source, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> browse());
		createSourceOptions(source);

		createTargetPanel(this);
		Composite database = new Composite(this, SWT.NONE);
		database.setLayout(new GridLayout(2, false));
		database.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(database, SWT.NONE).setText("Target database:");
		databaseText = text(database, task.getDestination().getDatabase());
		databaseText.setMessage("the databases the dump names");

		addOptions();
		// Every control whose flag equals a saved option's key is selected, and text controls also
		// take the saved value; saved options with no matching control are skipped.
		for (Option saved : task.getOptions()) {
			allOptions().filter(o -> o.getFlag().equals(saved.getKey())).forEach(o -> {
				o.setSelected(true);
				if (o instanceof TextOption value) {
					value.setValue(saved.getValue());
				}
			});
		}
		createOptionsPanel(this, 5, 2);
		problemLabel = new Label(this, SWT.WRAP);
		problemLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// This runs after the restore above, so the option set starts with the saved selection.
		allOptions().filter(OptionControl::isSelected).forEach(o -> optionSet.getFormatOptions().addOption(o.getOption()));
		// A connection passed in wins over the one the task names; with neither, no target is set.
		Connection2 target = connection != null ? connection : task.getDestination().getConnection();
		if (target != null) {
			setConnection(target);
		}
		updateOptionStates();
		revalidate();
		this.loading = false;
	}

	/** The source the task names. */
	protected abstract String getSource();

	/** Copies the source into the task. */
	protected abstract void setSource(String source);

	/** Adds the source's own settings (e.g. gzip) under the source field. */
	protected void createSourceOptions(Composite parent) {
	}

	private Text text(Composite parent, String value) {
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Null shows as empty. The text is set before the Modify listener is added, so the initial
		// value does not mark the page dirty.
		text.setText(value == null ? "" : value);
		text.addListener(SWT.Modify, e -> markDirty());
		return text;
	}

	private void browse() {
		String chosen;
		if (isFolderMode()) {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setFilterPath(sourceText.getText());
			chosen = dialog.open();
		} else {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setFilterExtensions(new String[] { "*.archive;*.gz;*.agz", "*.*" });
			dialog.setFileName(sourceText.getText());
			chosen = dialog.open();
		}
		// A cancelled dialog returns null and leaves the field alone; a chosen path fires Modify
		// and so marks the page dirty.
		if (chosen != null) {
			sourceText.setText(chosen);
		}
	}

	/** Copies the page into the task: source, target and the restore options in order. */
	BsonRestoreTask apply() {
		// The source and database are stored trimmed, and the options replace the task's list in
		// the order main, role, then oplog arguments.
		setSource(sourceText.getText().trim());
		task.getDestination().setConnectionId(getConnectionId());
		task.getDestination().setDatabase(databaseText.getText().trim());
		List<Option> options = new ArrayList<>(getMainArgs());
		options.addAll(getRoleArgs());
		options.addAll(getOplogArgs());
		task.setOptions(options);
		return task;
	}

	private void saved() {
		// Called after a save; the tab title takes the saved name unless the tab is already gone.
		modified = false;
		DocWriter item = titleBar.getTabItem();
		if (item != null && !item.isDisposed()) {
			item.setText(helpContext.getName());
		}
	}

	/** Runs the task with the page's settings in the background and reports how it ended. */
	void run() {
		// Invalid input shows the current problem text instead of running.
		if (!isInputValid()) {
			MessageBoxes.showError(getShell(), task.getName(), problemLabel.getText());
			return;
		}
		// The page is applied before the running check, so the task holds the page's values either
		// way.
		apply();
		if (task.isRunning()) {
			MessageBoxes.showInfo(getShell(), task.getName(), "The task is running already.");
			return;
		}
		// Run stays disabled until the finish callback calls revalidate.
		runButton.setEnabled(false);
		// The display is captured here so the finish callback can post back to the UI thread; by
		// then the page may be disposed, which is why it is checked.
		var display = getDisplay();
		TaskLauncher.launch(task, ok -> {
			display.asyncExec(() -> {
				if (isDisposed()) {
					return;
				}
				revalidate();
				if (ok) {
					MessageBoxes.showInfo(getShell(), task.getName(), "The restore has finished: "
							+ task.getLog().getRestored() + " documents restored, " + task.getLog().getFailed() + " failed.");
				} else {
					MessageBoxes.showError(getShell(), task.getName(), "The restore failed: " + task.getLastError());
				}
			});
		});
	}

	@Override
	public List getOptionSets() {
		return List.of(optionSet);
	}

	@Override
	protected boolean isGzipEnabled() {
		return false;
	}

	/** What keeps the task from running: no source, no target, a bad oplog limit. */
	List<String> getProblems() {
		List<String> problems = new ArrayList<>();
		// Problems are listed in a fixed order: source, target connection, target checks, then the
		// oplog limit.
		if (sourceText.getText().isBlank()) {
			problems.add(isFolderMode() ? "Select the dump folder to restore." : "Select the archive to restore.");
		}
		if (getConnectionId() == null) {
			problems.add("Select the target connection.");
		} else {
			problems.addAll(getTargetProblems());
		}
		// The oplog limit counts only when it is selected and its text control reports an error.
		if (oplogLimitOption.isSelected() && !((TextOption) oplogLimitOption).getError().isEmpty()) {
			problems.add(((TextOption) oplogLimitOption).getError());
		}
		return problems;
	}

	@Override
	public boolean isInputValid() {
		return getProblems().isEmpty();
	}

	@Override
	public void revalidate() {
		// Ignored until the label exists, and again once it has been disposed.
		if (problemLabel == null || problemLabel.isDisposed()) {
			return;
		}
		List<String> problems = getProblems();
		problemLabel.setText(String.join("\n", problems));
		// Run is enabled only when there are no problems and the task is idle.
		runButton.setEnabled(problems.isEmpty() && !task.isRunning());
		layout(true, true);
	}

	@Override
	public void updateTitle() {
		DocWriter item = titleBar.getTabItem();
		if (item != null && !item.isDisposed()) {
			// The tooltip names the target connection, or is removed when there is none.
			item.setToolTipText(connection == null ? null : "Target: " + connection.getName());
		}
	}

	@Override
	public boolean hasUnsavedChanges() {
		return modified;
	}

	@Override
	public void confirmClose(PromptResult result) {
		handleTaskEvent(result);
	}
}
