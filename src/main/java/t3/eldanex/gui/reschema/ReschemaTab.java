/*
 * Editor tab for a ReschemaTask, whose SWT widgets mirror the task's units. The unit table's
 * selection drives the tab: showUnit copies the selected unit into the target, fields and embed
 * widgets and rebuilds the merge combo. The widgets' Modify listeners write edits straight back
 * into the unit and set the dirty flag. Wizards add units, change a unit's source or merge one
 * unit into another. Preview and run work on background threads and hand their results back to the
 * UI thread.
 */
package t3.eldanex.gui.reschema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.task.TaskRegistry;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.NamedThread;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.compare.CollectionComparer;
import t3.eldanex.gui.layout.ExportMode;
import t3.eldanex.gui.p.reschema.wizard.AddReschemaWizard;
import t3.eldanex.gui.p.reschema.wizard.ChangeSourceWizard;
import t3.eldanex.gui.p.reschema.wizard.SchemaDefinition;
import t3.eldanex.gui.p.reschema.wizard.MergeWizard;
import t3.eldanex.gui.p.reschema.wizard.ReschemaMode;
import t3.eldanex.gui.tasks.CollectionSelection;
import t3.eldanex.gui.tasks.PreviewRequest;
import t3.task.ReschemaTask;
import t3.utils.gui.wizard.WizardBase;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.io.ScriptWriter;
import t3.utils.io.data.cursor.StreamCursor;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.tasks.ProgressTask;

/**
 * The tab of a reschema task: its units (a source collection each) and, for the selected unit,
 * the target collection, the fields kept, renamed or moved, and the collections embedded or
 * merged in. Preview shows the first reshaped documents; Run writes the targets; Save writes the
 * task.
 */
public class ReschemaTab extends ActiveView implements app.utils.TaskEditor {

	/**
	 * Number of documents that the preview reads from the selected unit.
	 */
	private static final int PREVIEW_COUNT = 5;

	/**
	 * Not final, because load and saveTaskAs replace it with another task.
	 */
	private ReschemaTask task;
	/** The units the selected one can be merged into, as the merge combo lists them. */
	private final List<ReschemaTask.Unit> mergeTargets = new ArrayList<>();

	private final Label nameLabel;
	private final Table unitTable;
	private final Combo mergeCombo;
	private final Text targetText;
	private final Text fieldsText;
	private final org.eclipse.swt.widgets.List embedList;
	private final Text previewText;
	private final Button runButton;
	/**
	 * Set by every edit and cleared by a successful save; hasUnsavedChanges and confirmClose read
	 * it.
	 */
	private boolean dirty;

	private ReschemaTab(Composite parent, DocWriter tabItem, ReschemaTask task) {
		super(parent, SWT.NONE);
		this.task = task;
		// Four columns hold the name label, which takes the spare width, and the Save, Preview and
		// Run buttons; the groups and the preview span all four.
		setLayout(new GridLayout(4, false));

		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button(this, "Save", this::save);
		button(this, "Preview", this::preview);
		runButton = button(this, "Run", this::runTask);

		Group units = group("Units: source collection \u2192 target collection", 1);
		unitTable = new Table(units, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		unitTable.setHeaderVisible(true);
		unitTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		((GridData) unitTable.getLayoutData()).heightHint = 80;
		for (String title : new String[] {"Connection", "Database", "Collection", "Target collection"}) {
			TableColumn column = new TableColumn(unitTable, SWT.NONE);
			column.setText(title);
			column.setWidth(200);
		}
		// Selecting a row copies that unit into the schema widgets.
		unitTable.addListener(SWT.Selection, e -> showUnit());
		Composite unitButtons = new Composite(units, SWT.NONE);
		// Six columns put Add, Change source, the Merge into label, the combo, Merge and Remove
		// unit in one row.
		unitButtons.setLayout(new GridLayout(6, false));
		button(unitButtons, "Add...", this::addUnit);
		button(unitButtons, "Change source...", this::changeSource);
		new Label(unitButtons, SWT.NONE).setText("Merge into:");
		mergeCombo = new Combo(unitButtons, SWT.READ_ONLY);
		button(unitButtons, "Merge...", this::merge);
		button(unitButtons, "Remove unit", this::removeUnit);

		Group schema = group("Schema of the selected unit", 2);
		new Label(schema, SWT.NONE).setText("Target collection:");
		targetText = text(schema);
		// Each keystroke writes the trimmed text into the selected unit and rebuilds the table, so
		// the unit's target column follows the typing.
		targetText.addListener(SWT.Modify, e -> {
			if (selected() != null) {
				selected().setTargetCollection(targetText.getText().trim());
				dirty = true;
				refreshUnits();
			}
		});
		new Label(schema, SWT.NONE).setText("Fields (one a line; \"path\" keeps it,\n\"path -> new.path\" renames or moves it;\nnone keeps all):");
		fieldsText = new Text(schema, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		fieldsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		((GridData) fieldsText.getLayoutData()).heightHint = 70;
		// Only the unit's field list is written here; the table shows no fields, so it is not
		// rebuilt.
		fieldsText.addListener(SWT.Modify, e -> {
			if (selected() != null) {
				selected().setFields(lines(fieldsText.getText()));
				dirty = true;
			}
		});
		new Label(schema, SWT.NONE).setText("Embedded or merged:");
		embedList = new org.eclipse.swt.widgets.List(schema, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		embedList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		((GridData) embedList.getLayoutData()).heightHint = 50;
		// An empty label fills the first column, so the Remove button sits under the list in the
		// two-column grid.
		new Label(schema, SWT.NONE);
		button(schema, "Remove", this::removeEmbed);

		previewText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		previewText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
	}

	private Group group(String title, int columns) {
		Group group = new Group(this, SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(columns, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		return group;
	}

	/**
	 * Wires the button's Selection event to the action and returns the button for callers that
	 * keep it, as Run does.
	 */
	private static Button button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

	private static Text text(Composite parent) {
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	/**
	 * Splits on any line break and also on commas, then drops blank pieces and trims the rest. For
	 * example, a comma b -> c, followed by an empty line and then d, gives a, b -> c and d.
	 */
	private static List<String> lines(String text) {
		List<String> ret = new ArrayList<>();
		for (String line : text.split("\\R|,")) {
			if (!line.isBlank()) {
				ret.add(line.trim());
			}
		}
		return ret;
	}

	/**
	 * The only way to make the tab: the constructor builds the widgets, and then initialize is
	 * called on the built tab.
	 */
	public static ReschemaTab create(Composite parent, DocWriter tabItem, ReschemaTask task) {
		ReschemaTab tab = new ReschemaTab(parent, tabItem, task);
		tab.initialize();
		return tab;
	}

	/** Shows the task's name and units. */
	public void load(ReschemaTask task) {
		this.task = task;
		// A task with no name shows an empty label.
		nameLabel.setText(task.getName() == null ? "" : task.getName());
		refreshUnits();
		if (!task.getUnits().isEmpty()) {
			unitTable.select(0);
			// Selecting row 0 from code fires no Selection event in SWT, so showUnit is called
			// directly.
			showUnit();
		}
	}

	private void refreshUnits() {
		// The selection index is kept across removeAll and restored if it still points at a row,
		// as it does after a target edit.
		int index = unitTable.getSelectionIndex();
		unitTable.removeAll();
		for (ReschemaTask.Unit unit : task.getUnits()) {
			ConnectionInfo connection = ConnectionRegistry.getInstance().findById(unit.getConnectionId());
			TableItem row = new TableItem(unitTable, SWT.NONE);
			// Null database or collection names show as the text null through String.valueOf, and
			// a connection missing from the registry gets a placeholder label.
			row.setText(new String[] {connection != null ? connection.getLabel() : "<Connection not found>", String.valueOf(unit.getDatabaseName()),
					String.valueOf(unit.getCollectionName()), unit.getTargetCollection()});
		}
		if (index >= 0 && index < unitTable.getItemCount()) {
			unitTable.select(index);
		}
	}

	private ReschemaTask.Unit selected() {
		int index = unitTable.getSelectionIndex();
		// Null when no row is selected or when the index is past the task's units.
		return index < 0 || index >= task.getUnits().size() ? null : task.getUnits().get(index);
	}

	private void showUnit() {
		ReschemaTask.Unit unit = selected();
		// The combo is rebuilt before the null check, so with no unit selected it lists every
		// unit. mergeTargets keeps the same order as the combo items, and merge relies on that.
		mergeCombo.removeAll();
		mergeTargets.clear();
		for (ReschemaTask.Unit other : task.getUnits()) {
			if (other != unit) {
				mergeTargets.add(other);
				mergeCombo.add(other.getDatabaseName() + "." + other.getCollectionName());
			}
		}
		if (!mergeTargets.isEmpty()) {
			mergeCombo.select(0);
		}
		if (unit == null) {
			return;
		}
		// setText fires the Modify listeners, which set dirty, so the flag is saved before and put
		// back after; showing a unit is not an edit.
		boolean wasDirty = dirty;
		targetText.setText(unit.getTargetCollection());
		fieldsText.setText(String.join("\n", unit.getFields()));
		embedList.removeAll();
		for (ReschemaTask.Embed embed : unit.getEmbeds()) {
			embedList.add(embed.toString());
		}
		dirty = wasDirty;
	}

	/** The unit's connection, connected if needed; null (with a message) if that fails. */
	private Connection2 connect(UUID id) {
		try {
			// Returns null on failure, so callers that need a connection must check for it.
			return CollectionComparer.connect(id);
		} catch (InterruptedException | ExecutionException e) {
			Logger.warn(e, "Could not connect");
			MessageBoxes.showErrorException(getShell(), "Reschema", e);
			return null;
		}
	}

	private boolean open(WizardBase wizard) {
		// True only when the wizard ended with OK; cancelling gives false.
		return new WizardDialog(getShell(), wizard).open() == Window.OK;
	}

	/** Adds the collection the add wizard picks as a new unit. */
	private void addUnit() {
		AddReschemaWizard wizard = new AddReschemaWizard();
		// Nothing is added on cancel or when the wizard picked no collection.
		if (!open(wizard) || wizard.getSelectedCollection() == null) {
			return;
		}
		CollectionSelection collection = wizard.getSelectedCollection();
		task.getUnits().add(new ReschemaTask.Unit(collection.getConnectionId(), collection.getDatabase(), collection.getCollection()));
		dirty = true;
		refreshUnits();
		// The new unit is last in the list, so its row is selected and shown.
		unitTable.select(task.getUnits().size() - 1);
		showUnit();
	}

	/** A copy of {@code unit} reading {@code collection} instead. */
	private static ReschemaTask.Unit withSource(ReschemaTask.Unit unit, UUID connectionId, String database, String collection) {
		// Only the source changes: the target collection, fields and embeds are handed over from
		// the old unit.
		ReschemaTask.Unit changed = new ReschemaTask.Unit(connectionId, database, collection);
		changed.setTargetCollection(unit.getTargetCollection());
		changed.setFields(unit.getFields());
		changed.setEmbeds(unit.getEmbeds());
		return changed;
	}

	/** The change-source wizard on the selected unit: another collection, or the fields it takes. */
	private void changeSource() {
		ReschemaTask.Unit unit = selected();
		if (unit == null) {
			return;
		}
		PreviewRequest source = PreviewRequest.of(unit);
		ChangeSourceWizard wizard = new ChangeSourceWizard(null, source, connect(unit.getConnectionId()), source.getName(),
				source.getTitle());
		if (!open(wizard)) {
			return;
		}
		// In MERGE mode the wizard edits which fields the unit takes, and the unit is changed in
		// place. Otherwise a picked collection replaces the unit, at its index, with a copy that
		// reads it.
		if (wizard.getMode() == ReschemaMode.MERGE) {
			unit.setFields(new ArrayList<>(wizard.getSchema().getFields()));
		} else if (wizard.getSelectedCollection() != null) {
			CollectionSelection collection = wizard.getSelectedCollection();
			task.getUnits().set(task.getUnits().indexOf(unit),
					withSource(unit, collection.getConnectionId(), collection.getDatabase(), collection.getCollection()));
		}
		// Set whenever the wizard ends with OK, whether or not a branch above applied a change.
		dirty = true;
		refreshUnits();
		showUnit();
	}

	/**
	 * The merge wizard from the selected unit into the one the merge combo names: its documents are
	 * embedded in (or merged into) the target's, or the target reads them instead; the selected
	 * unit then goes.
	 */
	private void merge() {
		ReschemaTask.Unit source = selected();
		if (source == null || mergeCombo.getSelectionIndex() < 0) {
			return;
		}
		// Combo indexes line up with mergeTargets, because showUnit fills both in one loop.
		ReschemaTask.Unit target = mergeTargets.get(mergeCombo.getSelectionIndex());
		// Connection and database must both match; a unit of another database is refused with a
		// message.
		if (!source.getConnectionId().equals(target.getConnectionId()) || !source.getDatabaseName().equals(target.getDatabaseName())) {
			MessageBoxes.showError(getShell(), "Reschema", "Only a collection of the same database can be merged.");
			return;
		}
		PreviewRequest request = PreviewRequest.of(source);
		Connection2 connection = connect(source.getConnectionId());
		if (connection == null) {
			return;
		}
		// One connection is passed for both source and target, since both units were checked to
		// share it.
		MergeWizard wizard = new MergeWizard(null, request, connection, request.getName(), request.getTitle(), connection,
				target.getDatabaseName() + "." + target.getCollectionName(), target.getCollectionName());
		if (!open(wizard)) {
			return;
		}
		// The target's index is taken before the source is removed, so a replacement lands in the
		// target's place.
		int index = task.getUnits().indexOf(target);
		if (wizard.getMode() == ReschemaMode.MERGE) {
			SchemaDefinition schema = wizard.getSchema();
			// The wizard's join fields and as path become an Embed on the target, which carries
			// the fields the schema keeps.
			ReschemaTask.Embed embed = new ReschemaTask.Embed(source.getCollectionName(), schema.getLocalField(), schema.getForeignField(), schema.getAs());
			embed.getFields().addAll(schema.getFields());
			target.getEmbeds().add(embed);
		} else {
			// Otherwise the target is replaced by a copy that reads the source's collection but
			// keeps its own target collection, fields and embeds.
			task.getUnits().set(index, withSource(target, source.getConnectionId(), source.getDatabaseName(), source.getCollectionName()));
		}
		// Removing the source can shift indexes, so the merged unit is looked up again afterwards.
		// With units A, B and C, merging A into C moves C from index 2 to index 1.
		ReschemaTask.Unit merged = task.getUnits().get(index);
		task.getUnits().remove(source);
		dirty = true;
		refreshUnits();
		unitTable.select(task.getUnits().indexOf(merged));
		showUnit();
	}

	private void removeUnit() {
		if (selected() != null) {
			// selected() was not null, so the selection index is a valid unit index.
			task.getUnits().remove(unitTable.getSelectionIndex());
			dirty = true;
			refreshUnits();
			showUnit();
		}
	}

	private void removeEmbed() {
		ReschemaTask.Unit unit = selected();
		if (unit != null && embedList.getSelectionIndex() >= 0) {
			// Rows of the embed list match the unit's embeds by index, because showUnit adds them
			// in order.
			unit.getEmbeds().remove(embedList.getSelectionIndex());
			dirty = true;
			showUnit();
		}
	}

	public ReschemaTask getTask() {
		return task;
	}

	/** The preview shown last. */
	public String getPreview() {
		return previewText.getText();
	}

	@Override
	public boolean hasUnsavedChanges() {
		return dirty;
	}

	/** Closing the tab (its ×, Close tab, File > Exit) with unsaved changes asks to save them, as the import tabs do; Cancel keeps it. */
	@Override
	public void confirmClose(app.utils.PromptResult result) {
		// A clean tab closes without a prompt. The builder's factory hands back the current task,
		// and a save clears dirty.
		if (dirty) {
			app.task.ui.CloseTabPrompt.promptSave(this, result, new app.task.ui.TaskBuilder().withId(task.getId()).withName(task.getName())
					.withShell(getShell()).withFactory((name, asNew) -> task).onSaved(saved -> dirty = false).build());
		}
	}

	private void save() {
		try {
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
		// Builds a loader limited to tasks of this task's type.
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
			// The copy with a fresh id becomes the tab's task, so later edits go to the copy.
			task = (ReschemaTask) task.copyTask();
			task.regenerateId();
			return task;
		}).onSaved(saved -> {
			load(task);
			// Ampersands are doubled, because SWT item text treats a single & as a mnemonic
			// marker.
			getTabItem().setText(task.getName().replace("&", "&&"));
			dirty = false;
			// Registers the tab under the copy's new id.
			app.eldanex.gui.OpenItemTabs.getInstance().register(this, task.getId());
		}).build().save(true);
	}

	/** Shows the first documents the selected unit writes. */
	void preview() {
		ReschemaTask.Unit unit = selected();
		if (unit == null) {
			return;
		}
		previewText.setText("Reading...");
		// Reading runs on its own thread so the UI stays responsive; the unit is captured when
		// Preview is pressed.
		new NamedThread(() -> {
			StringBuilder text = new StringBuilder();
			// At most PREVIEW_COUNT documents are read from the start of the unit's output, and
			// each is written as script text followed by a comma and a newline.
			try (StreamCursor cursor = PreviewRequest.of(unit).export(CollectionComparer.connect(unit.getConnectionId()), ExportMode.FIRST, PREVIEW_COUNT)
					.cursor()) {
				while (cursor.hasNext()) {
					text.append(new ScriptWriter().write(cursor.next()).text).append(",\n");
				}
			} catch (Exception e) {
				Logger.warn(e, "Reschema preview failed");
				text.append("The preview failed: ").append(e.getMessage());
			}
			// The tab may be closed while reading, so disposal is checked before posting and again
			// on the UI thread before the text is set.
			if (!isDisposed()) {
				getDisplay().asyncExec(() -> {
					if (!isDisposed()) {
						previewText.setText(text.toString());
					}
				});
			}
		}, "Reschema preview").start();
	}

	private void runTask() {
		// Nothing happens when the reschema feature is not enabled.
		if (!FeatureFlags2.isEnabled(getShell(), Feature.RESCHEMA)) {
			return;
		}
		AppWindow window = AppWindow.getInstance();
		// Without an app window or a task context there is no progress task, and the run goes
		// ahead without one; totalWork is the number of units.
		ProgressTask progress = window == null || window.getTaskContext() == null ? null
				: window.getTaskContext().newBuilder().title("Reschema: " + task.getName()).cancellable(true).totalWork(task.getUnits().size()).build();
		task.setProgress(progress);
		// Run stays disabled until the background run ends, so this tab cannot start the task
		// twice at once.
		runButton.setEnabled(false);
		new NamedThread(() -> {
			if (progress != null) {
				progress.start();
			}
			// task.run blocks this thread; its result decides between complete and fail, with the
			// task's last error as the reason.
			boolean ok = task.run();
			if (progress != null) {
				if (ok) {
					progress.complete();
				} else {
					progress.fail(task.getLastError(), null);
				}
			}
			if (!isDisposed()) {
				getDisplay().asyncExec(() -> {
					if (isDisposed()) {
						return;
					}
					// Re-enabled on the UI thread; a failed run also shows the last error.
					runButton.setEnabled(true);
					if (!ok) {
						MessageBoxes.showError(getShell(), "Reschema", String.valueOf(task.getLastError()));
					}
				});
			}
		}, "Reschema").start();
	}
}
