/*
 * Editor tab for a script task. load builds one page per unit of the shared ScriptJob, and each
 * page's fields write straight into their unit and set the dirty flag. Save, Save as, Run and the
 * close prompt all copy the job into the task first, so whatever is stored or run is the edited
 * job. Run goes through TaskLauncher and reports back on the UI thread. create is the only way to
 * build a tab: the constructor is private, and create calls initialize after it.
 */
package t3.eldanex.gui.intellishell.script.editor;

import java.io.IOException;
import java.nio.file.Paths;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.task.TaskRegistry;
import app.utils.export.TableViewController;
import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.scriptjob.ScriptJob;
import t3.eldanex.gui.scriptjob.ScriptJobUnit;
import t3.eldanex.gui.scriptjob.ScriptTarget;
import t3.eldanex.gui.scriptjob.UnitTab;
import t3.task.IntelliShellTask;
import t3.task.TaskLauncher;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;

/**
 * The tab of an IntelliShell script task. Page 0 lists the units of the script job (source and
 * target file); each unit then has a page of its own with its script and target file. Save writes
 * the task with the edited job, Run runs it in the background and reports the outcome.
 */
public class IntelliShellTab extends ActiveView implements app.utils.TaskEditor {

	/**
	 * The job being edited. Unit pages and removal change its units in place, and the same object
	 * is kept across load calls.
	 */
	private final ScriptJob job;
	/**
	 * Replaced by load, and by Save as, which swaps in the saved copy.
	 */
	private IntelliShellTask task;
	/**
	 * Set by every edit and removal, and cleared by load and by each successful save; it drives
	 * hasUnsavedChanges and the close prompt.
	 */
	private boolean dirty;

	private final Label nameLabel;
	private final CTabFolder pages;
	private final Table unitTable;
	/** The viewer of the unit table; each row's element is its {@link ScriptJobUnit}. */
	public final TableViewer viewer;
	private final Button runButton;

	/**
	 * Builds only the header and the units page; rows and unit pages appear when load is called.
	 */
	private IntelliShellTab(Composite parent, DocWriter tabItem, ScriptJob job, IntelliShellTask task) {
		super(parent, SWT.NONE);
		this.job = job;
		this.task = task;
		setLayout(new GridLayout(1, false));

		Composite header = new Composite(this, SWT.NONE);
		header.setLayout(new GridLayout(3, false));
		header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		nameLabel = new Label(header, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button saveButton = new Button(header, SWT.PUSH);
		saveButton.setText("Save");
		saveButton.addListener(SWT.Selection, e -> save());
		runButton = new Button(header, SWT.PUSH);
		runButton.setText("Run");
		runButton.addListener(SWT.Selection, e -> runTask());

		pages = new CTabFolder(this, SWT.BORDER | SWT.BOTTOM);
		pages.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		CTabItem overview = new CTabItem(pages, SWT.NONE);
		overview.setText("Units");
		unitTable = new Table(pages, SWT.FULL_SELECTION | SWT.SINGLE);
		unitTable.setHeaderVisible(true);
		// Column 0 is the unit number, 1 the source title and 2 the target file, which the target
		// listener rewrites as the user types.
		for (String title : new String[] { "#", "Source", "Target file" }) {
			TableColumn column = new TableColumn(unitTable, SWT.NONE);
			column.setText(title);
			column.setWidth(title.equals("#") ? 40 : 320);
		}
		viewer = new TableViewer(unitTable);
		// A double-click or Enter on a row opens its page: row i is page i + 1, because page 0 is
		// the table.
		unitTable.addListener(SWT.DefaultSelection, e -> setActivePage(unitTable.getSelectionIndex() + 1));
		overview.setControl(unitTable);
	}

	public static IntelliShellTab create(Composite parent, DocWriter tabItem, ScriptJob job, IntelliShellTask task) {
		IntelliShellTab tab = new IntelliShellTab(parent, tabItem, job, task);
		tab.initialize();
		return tab;
	}

	/**
	 * Shows the task: its name and a page per unit of the tab's script job.
	 */
	public void load(IntelliShellTask task) {
		this.task = task;
		nameLabel.setText(task.getName() == null ? "" : task.getName());
		// Every page except the units table is disposed together with its control, so repeated
		// loads do not pile up pages.
		for (CTabItem item : pages.getItems()) {
			if (item.getControl() != unitTable) {
				item.getControl().dispose();
				item.dispose();
			}
		}
		unitTable.removeAll();
		int index = 1;
		// Numbering starts at 1, so unit n sits on page n, which matches setActivePage(row + 1).
		for (ScriptJobUnit unit : job.getUnits()) {
			UnitTab unitTab = new UnitTab(index, unit);
			TableItem row = new TableItem(unitTable, SWT.NONE);
			row.setData(unit);
			row.setText(new String[] { String.valueOf(index), unitTab.getTitle(), unitTab.getTargetDescription() });
			addUnitPage(unitTab, row);
			index++;
		}
		pages.setSelection(0);
		// A fresh load counts as unchanged, so a caller that changed the job first must set dirty
		// again afterwards.
		dirty = false;
	}

	/**
	 * Builds a unit's page: a target file field with a file chooser, and a script editor. Both
	 * write into the unit as they change.
	 */
	private void addUnitPage(UnitTab unitTab, TableItem row) {
		ScriptJobUnit unit = unitTab.getUnit();
		CTabItem item = new CTabItem(pages, SWT.NONE);
		item.setText(unitTab.getIndex() + ": " + unitTab.getTitle());
		unitTab.setTab(item);

		Composite page = new Composite(pages, SWT.NONE);
		page.setLayout(new GridLayout(3, false));
		new Label(page, SWT.NONE).setText("Target file:");
		Text target = new Text(page, SWT.BORDER);
		target.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		target.setText(unit.getTarget() == null ? "" : unit.getTarget().describe());
		Button browse = new Button(page, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setFileName(target.getText());
			String file = dialog.open();
			if (file != null) {
				target.setText(file);
			}
		});
		// A non-blank path replaces the unit's target. A blank one keeps the old target, but still
		// clears column 2 and marks the tab dirty.
		target.addListener(SWT.Modify, e -> {
			String path = target.getText().trim();
			if (!path.isEmpty()) {
				// Each change builds a new target from the path as it stands, so a partly typed
				// path is stored until the typing is finished.
				unit.setTarget(new ScriptTarget(TableViewController.of(Paths.get(path))));
			}
			row.setText(2, path);
			dirty = true;
		});

		StyledText script = new StyledText(page, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		script.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		script.setText(unit.getScript() == null ? "" : unit.getScript());
		// The script is copied into the unit on every change, so the job holds the current text
		// whenever it is saved or run.
		script.addListener(SWT.Modify, e -> {
			unit.setScript(script.getText());
			dirty = true;
		});
		item.setControl(page);
	}

	/** Shows the page of the first selected unit. */
	public void editSelectedUnits() {
		// With a single-selection table this is the selected row, or -1 when nothing is selected.
		int index = unitTable.getSelectionIndex();
		if (index >= 0) {
			setActivePage(index + 1);
		}
	}

	/** Removes the selected units from the script job and shows the remaining ones. */
	public void removeSelectedUnits() {
		if (viewer.getStructuredSelection().isEmpty()) {
			return;
		}
		// Each row holds its unit as data, so the viewer's selection is exactly the list of units
		// to drop from the job.
		job.getUnits().removeAll(viewer.getStructuredSelection().toList());
		// Rebuilding renumbers the remaining units. dirty is set after load because load clears
		// it.
		load(task);
		dirty = true;
	}

	/** Selects the page with the given index (0 is the list of units); out-of-range indexes are ignored. */
	public void setActivePage(int index) {
		// Example: two units give three pages, so 0 to 2 are valid and 3 is ignored.
		if (index >= 0 && index < pages.getItemCount()) {
			pages.setSelection(index);
		}
	}

	public IntelliShellTask getTask() {
		return task;
	}

	/**
	 * Copies the job into the task, then saves it through the task registry. On an IOException it
	 * logs, shows the error, keeps the tab dirty and returns false.
	 */
	private boolean save() {
		task.setScript(job);
		try {
			TaskRegistry.getInstance().save(task);
			dirty = false;
			return true;
		} catch (IOException e) {
			Logger.error(e, "Could not save task {}", task.getName());
			MessageBoxes.showErrorException(getShell(), "Save task", e);
			return false;
		}
	}

	/** File > Load task: picks a saved task of this kind and opens it in its tab. */
	@Override
	public void load() {
		// Opens the saved-task loader for tasks of the same type as this tab's task.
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
		// The factory puts the job into the current task, copies it and gives the copy a new id.
		// From then on the tab edits the copy.
		new app.task.ui.TaskBuilder().withShell(getShell()).withFactory((name, asNew) -> {
			task.setScript(job);
			task = task.copyTask();
			task.regenerateId();
			return task;
		}).onSaved(saved -> {
			nameLabel.setText(task.getName());
			// Ampersands are doubled so the tab title shows them instead of treating them as
			// mnemonic markers.
			getTabItem().setText(task.getName().replace("&", "&&"));
			dirty = false;
			// The tab is registered under the copy's new id.
			app.eldanex.gui.OpenItemTabs.getInstance().register(this, task.getId());
		}).build().save(true);
	}

	private void runTask() {
		task.setScript(job);
		// Captured so the report names the task that actually ran, even if Save as swaps task in
		// the meantime.
		IntelliShellTask running = task;
		// Stays disabled until the launch reports back, so each tab runs one task at a time.
		runButton.setEnabled(false);
		TaskLauncher.launch(running, ok -> {
			// The callback can come from another thread, so the result is posted with asyncExec.
			// Disposal is checked both before and inside that call, because the tab can close in
			// between.
			if (isDisposed()) {
				return;
			}
			getDisplay().asyncExec(() -> {
				if (isDisposed()) {
					return;
				}
				runButton.setEnabled(true);
				if (ok) {
					MessageBoxes.showInfo(getShell(), running.getName(), "The script task finished.");
				} else {
					MessageBoxes.showError(getShell(), running.getName(), String.valueOf(running.getLastError()));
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
		// Only a dirty tab prompts; otherwise result is left untouched.
		if (dirty) {
			app.task.ui.CloseTabPrompt.promptSave(this, result, new app.task.ui.TaskBuilder().withId(task.getId()).withName(task.getName())
					.withShell(getShell()).withFactory((name, asNew) -> {
				// The job goes into the same task, so saving from the prompt keeps the task's id
				// and name.
				task.setScript(job);
				return task;
			}).onSaved(saved -> dirty = false).build());
		}
	}
}
