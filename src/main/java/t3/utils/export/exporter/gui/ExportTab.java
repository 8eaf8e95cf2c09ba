/*
 * Edits and runs an export task in a tab. The constructor builds the name, Save and Run buttons,
 * the source list and a settings area for format and target folder. Its listeners write straight
 * into the current ExportTask and set the dirty flag. load(task) fills the widgets from a task and
 * then clears dirty. Save and the File menu actions go through TaskRegistry and TaskBuilder. Run
 * launches the task in the background and reports its outcome on the UI thread. Callers are
 * expected to use create, which calls initialize after construction.
 */
package t3.utils.export.exporter.gui;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.task.TaskRegistry;
import app.task.ui.SavedTaskLoader;
import app.task.ui.TaskBuilder;
import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.task.ExportTask;
import t3.task.TaskLauncher;
import t3.utils.export.source.ExportSource;
import t3.utils.export.wizard.model.types.ExportType;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;

/**
 * The tab of an export task: the sources it exports, the format and the target folder. Save writes
 * the task, Run exports in the background and reports the outcome.
 */
public class ExportTab extends ActiveView implements app.utils.TaskEditor {

	private ExportTask task;
	/**
	 * Set by the format and folder listeners, cleared by load, a successful save or a save from
	 * the close prompt; hasUnsavedChanges reports it.
	 */
	private boolean dirty;

	private final Label nameLabel;
	private final List sourceList;
	private final Combo typeCombo;
	private Label typeDescription;
	private final Text folderText;
	private final Button runButton;

	private ExportTab(Composite parent, DocWriter tabItem, ExportTask task) {
		super(parent, SWT.NONE);
		this.task = task;
		setLayout(new GridLayout(3, false));

		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button saveButton = new Button(this, SWT.PUSH);
		saveButton.setText("Save");
		saveButton.addListener(SWT.Selection, e -> save());
		runButton = new Button(this, SWT.PUSH);
		runButton.setText("Run");
		runButton.addListener(SWT.Selection, e -> runTask());

		Label sourcesLabel = new Label(this, SWT.NONE);
		sourcesLabel.setText("Sources:");
		// The label and the list span all three grid columns, below the name, Save and Run row.
		sourcesLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		sourceList = new List(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sourceList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		Composite settings = new Composite(this, SWT.NONE);
		settings.setLayout(new GridLayout(3, false));
		settings.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		new Label(settings, SWT.NONE).setText("Format:");
		typeCombo = new Combo(settings, SWT.READ_ONLY);
		// Titles are added in values() order, so a combo index equals an ExportType ordinal.
		for (ExportType type : ExportType.values()) {
			typeCombo.add(type.getTitle());
		}
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		typeCombo.addListener(SWT.Selection, e -> {
			// The index goes straight to the enum because of the ordinal order above; the
			// description is relaid so wrapped text fits.
			ExportType type = ExportType.values()[typeCombo.getSelectionIndex()];
			this.task.setExportType(type);
			typeDescription.setText(type.getDescription());
			settings.layout();
			dirty = true;
		});
		new Label(settings, SWT.NONE);
		typeDescription = new Label(settings, SWT.WRAP);
		typeDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		new Label(settings, SWT.NONE).setText("Target folder:");
		folderText = new Text(settings, SWT.BORDER);
		folderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// SWT fires Modify for programmatic setText too, so load triggers this; load therefore
		// clears dirty only as its last step.
		folderText.addListener(SWT.Modify, e -> {
			this.task.setTargetFolder(folderText.getText().trim());
			dirty = true;
		});
		Button browse = new Button(settings, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setText("Export to folder");
			dialog.setFilterPath(folderText.getText());
			String folder = dialog.open();
			// open returns null on cancel, leaving the folder unchanged; otherwise setText fires
			// the Modify listener, which stores the folder.
			if (folder != null) {
				folderText.setText(folder);
			}
		});
	}

	/**
	 * Creating through this method ensures initialize runs after every widget field is assigned.
	 */
	public static ExportTab create(Composite parent, DocWriter tabItem, ExportTask task) {
		ExportTab tab = new ExportTab(parent, tabItem, task);
		tab.initialize();
		return tab;
	}

	/** Shows the task's name, sources, format and target folder. */
	public void load(ExportTask task) {
		this.task = task;
		// "&" is doubled because SWT labels treat a single "&" as a mnemonic marker; "R&D" would
		// otherwise show as "RD".
		nameLabel.setText(task.getName() == null ? "" : task.getName().replace("&", "&&"));
		sourceList.removeAll();
		// A failure while reading the sources is logged and shown as a row of the list, so the
		// rest of the tab still loads.
		try {
			for (ExportSource source : task.getSources()) {
				sourceList.add(source.getSourceName() + ": " + source.getQualifiedLabel());
			}
		} catch (RuntimeException e) {
			Logger.error(e, "Could not read the sources of task {}", task.getName());
			sourceList.add("The sources of this task could not be read: " + e.getMessage());
		}
		// A task without a format shows as JSON; the task itself is not changed here.
		ExportType type = task.getExportType() == null ? ExportType.JSON : task.getExportType();
		typeCombo.select(type.ordinal());
		typeDescription.setText(type.getDescription());
		folderText.setText(task.getTargetFolder() == null ? "" : task.getTargetFolder());
		layout(true, true);
		// Must stay last, because the setText calls above fire listeners that set dirty.
		dirty = false;
	}

	public ExportTask getTask() {
		return task;
	}

	private void save() {
		try {
			// dirty is cleared only when the registry save succeeds; on IOException the error is
			// logged and shown and dirty stays set.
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
		// Builds a loader for this task's type, parented to this tab's shell.
		new SavedTaskLoader(new TaskBuilder().withAction(task.getType()).withShell(getShell()).build()).load();
	}

	/** File > Save task: as the tab's own Save. */
	@Override
	public void saveTask() {
		save();
	}

	/** File > Save task as: saves a copy under the name the user gives, which the tab then edits. */
	@Override
	public void saveTaskAs() {
		// The factory replaces the tab's task with a copy under a new id, so the saved task does
		// not overwrite the one it came from.
		new TaskBuilder().withShell(getShell()).withFactory((name, asNew) -> {
			task = (ExportTask) task.copyTask();
			task.regenerateId();
			return task;
		}).onSaved(saved -> {
			// After saving, the tab reloads from the copy, which clears dirty, retitles its tab
			// item and registers itself under the new id.
			load(task);
			getTabItem().setText(task.getName().replace("&", "&&"));
			app.eldanex.gui.OpenItemTabs.getInstance().register(this, task.getId());
		}).build().save(true);
	}

	private void runTask() {
		// The task is captured so the callback reports on the task that was launched, even if load
		// or Save as replaces the tab's task meanwhile.
		ExportTask running = task;
		for (ExportSource source : running.getSources()) {
			// A source with a feature that is not enabled stops the run before the button is
			// disabled, so Run stays usable.
			if (source.getAppFeature() != null && !FeatureFlags2.isEnabled(getShell(), source.getAppFeature())) {
				return;
			}
		}
		// Run stays disabled until the launch callback re-enables it, so a second run cannot start
		// meanwhile.
		runButton.setEnabled(false);
		TaskLauncher.launch(running, ok -> {
			// A disposed tab has no display to post to, so the outcome is dropped.
			if (isDisposed()) {
				return;
			}
			// Widget calls are posted to the UI thread, whatever thread the callback runs on.
			getDisplay().asyncExec(() -> {
				// Checked again because the tab can be disposed between posting and running.
				if (isDisposed()) {
					return;
				}
				runButton.setEnabled(true);
				if (!ok) {
					MessageBoxes.showError(getShell(), "Export failed", String.valueOf(running.getLastError()));
				} else if (running.getExportType() == ExportType.MONGODUMP) {
					MessageBoxes.showInfo(getShell(), "Export", "mongodump wrote the dump to " + running.getTargetFolder() + ".");
				} else {
					MessageBoxes.showInfo(getShell(), "Export", "Exported " + running.getDocumentCount()
							+ " document(s) into " + running.getFileCount() + " file(s) in " + running.getTargetFolder() + ".");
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
		// With no unsaved changes no prompt is shown and result is left untouched; a save from the
		// prompt saves the current task as is and clears dirty.
		if (dirty) {
			app.task.ui.CloseTabPrompt.promptSave(this, result, new TaskBuilder().withId(task.getId()).withName(task.getName())
					.withShell(getShell()).withFactory((name, asNew) -> task).onSaved(saved -> dirty = false).build());
		}
	}
}
