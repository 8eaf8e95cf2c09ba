/*
 * Edits and runs a data compare task in one tab. The form edits one collection pair at a time:
 * showPair fills it from the pairs list, and readForm builds a new ComparisonConfig from it.
 * addPair, updatePair and removePair change that list, and refreshPairList mirrors it index for
 * index in the SWT list. apply copies the pairs and the connection ids they use into the task's
 * settings before any save. compareNow compares copies of the pairs on a background thread and
 * adds one result tab per pair back on the UI thread, while dirty tracks unsaved edits for the
 * close prompt.
 */
package t3.compare.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.ComparisonSummary;
import app.compare.FieldList;
import app.compare.FieldMatch;
import app.compare.FieldSelectionMode;
import app.compare.MatchType;
import app.task.TaskRegistry;
import app.task.ui.SavedTaskLoader;
import app.task.ui.TaskBuilder;
import app.utils.FeatureFlags2;
import app.utils.Feature;
import app.utils.NamedThread;
import app.sync.ui.CompareResultsPanel;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.MessageBoxes;
import t3.compare.CollectionComparer;
import t3.compare.DataCompareConfig;
import t3.task.EnhancedDataCompareTask;
import t3.utils.swt.tabs.ActiveView;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;

/**
 * The tab of a data compare task: a list of collection pairs (source and target connection,
 * database and collection), how documents are matched (on _id or on chosen fields), which fields
 * are compared and the number rules. Run compares every pair as a progress task and shows the
 * differences of each pair side by side, where they are synced; Save writes the task.
 */
public class DataCompareTab extends ActiveView implements app.utils.TaskEditor {

	/**
	 * The combo index is taken as the FieldSelectionMode ordinal in both directions, so these
	 * labels have to stay in the enum's order.
	 */
	private static final String[] MODE_LABELS = {"All fields", "Specific fields", "All fields, except"};

	/**
	 * Not final because saveTaskAs swaps in the copy it saved, so later edits and saves go to the
	 * new task.
	 */
	private EnhancedDataCompareTask task;
	private final TaskManager taskContext;
	/**
	 * The pairs being edited, in the same order as pairList's items, so a list selection index is
	 * also an index here; they are copies, and apply copies them again into the task.
	 */
	private final List<ComparisonConfig> pairs = new ArrayList<>();
	/**
	 * Every registered connection, in the same order as the items of both combos, so a combo index
	 * looks up the connection id here.
	 */
	private final List<ConnectionInfo> connections = new ArrayList<>();
	/**
	 * True while the tab holds edits not yet saved; every form listener and pair change sets it,
	 * and only a successful save clears it.
	 */
	private boolean dirty;

	private final Label nameLabel;
	private final Button runButton;
	private final ScrolledComposite scroller;
	private final org.eclipse.swt.widgets.List pairList;
	private final Combo sourceCombo;
	private final Text sourceDatabase;
	private final Text sourceCollection;
	private final Combo targetCombo;
	private final Text targetDatabase;
	private final Text targetCollection;
	private final Button matchOnId;
	private final Text matchFields;
	private final Combo modeCombo;
	private final Text modeFields;
	private final Button numbersEqual;
	private final Button floatTolerance;
	private final Text toleranceText;
	private final Button nullAsMissing;
	private final Text batchSizeText;
	private final CTabFolder results;

	private DataCompareTab(Composite parent, DocWriter tabItem, EnhancedDataCompareTask task, TaskManager taskContext, boolean saved) {
		super(parent, SWT.NONE);
		this.task = task;
		this.taskContext = taskContext;
		// A new, unsaved task counts as changed from the start, so closing it asks to save.
		this.dirty = !saved;
		setLayout(new GridLayout(3, false));

		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button saveButton = new Button(this, SWT.PUSH);
		saveButton.setText("Save");
		saveButton.addListener(SWT.Selection, e -> save());
		runButton = new Button(this, SWT.PUSH);
		runButton.setText("Run");
		runButton.addListener(SWT.Selection, e -> runCompare());

		// The pairs, the rules and the results scroll below the heading, so that a low window reaches the differences.
		scroller = new ScrolledComposite(this, SWT.V_SCROLL);
		scroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		Composite form = new Composite(scroller, SWT.NONE);
		form.setLayout(new GridLayout(3, false));
		scroller.setContent(form);
		// The scroller scrolls only when its minimum height exceeds the client area, so each
		// resize recomputes that height from the form's height at the current width; compareNow
		// fires this listener after adding results.
		scroller.addListener(SWT.Resize, e -> scroller.setMinHeight(form.computeSize(scroller.getClientArea().width, SWT.DEFAULT).y));

		Group pairsGroup = new Group(form, SWT.NONE);
		pairsGroup.setText("Collection pairs");
		pairsGroup.setLayout(new GridLayout(3, false));
		pairsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		pairList = new org.eclipse.swt.widgets.List(pairsGroup, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		listData.heightHint = 80;
		pairList.setLayoutData(listData);
		pairList.addListener(SWT.Selection, e -> showPair(pairList.getSelectionIndex()));
		Button addButton = new Button(pairsGroup, SWT.PUSH);
		addButton.setText("Add pair");
		addButton.addListener(SWT.Selection, e -> addPair());
		Button updateButton = new Button(pairsGroup, SWT.PUSH);
		updateButton.setText("Update pair");
		updateButton.addListener(SWT.Selection, e -> updatePair());
		Button removeButton = new Button(pairsGroup, SWT.PUSH);
		removeButton.setText("Remove pair");
		removeButton.addListener(SWT.Selection, e -> removePair());

		Group sides = new Group(form, SWT.NONE);
		sides.setText("Source and target");
		sides.setLayout(new GridLayout(4, false));
		sides.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		new Label(sides, SWT.NONE).setText("Source connection:");
		sourceCombo = new Combo(sides, SWT.READ_ONLY);
		sourceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(sides, SWT.NONE).setText("Target connection:");
		targetCombo = new Combo(sides, SWT.READ_ONLY);
		targetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(sides, SWT.NONE).setText("Source database:");
		sourceDatabase = text(sides);
		new Label(sides, SWT.NONE).setText("Target database:");
		targetDatabase = text(sides);
		new Label(sides, SWT.NONE).setText("Source collection:");
		sourceCollection = text(sides);
		new Label(sides, SWT.NONE).setText("Target collection:");
		targetCollection = text(sides);

		Group rules = new Group(form, SWT.NONE);
		rules.setText("Comparison");
		rules.setLayout(new GridLayout(4, false));
		rules.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		matchOnId = new Button(rules, SWT.CHECK);
		matchOnId.setText("Match documents on _id");
		// Matching on _id is the default, which is why the match fields start disabled below.
		matchOnId.setSelection(true);
		new Label(rules, SWT.NONE).setText("Match fields:");
		matchFields = text(rules);
		matchFields.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		matchOnId.addListener(SWT.Selection, e -> matchFields.setEnabled(!matchOnId.getSelection()));
		// Disabled to agree with the checkbox's initial state, since the listener above runs only
		// on later clicks.
		matchFields.setEnabled(false);
		new Label(rules, SWT.NONE).setText("Compare:");
		modeCombo = new Combo(rules, SWT.READ_ONLY);
		modeCombo.setItems(MODE_LABELS);
		modeCombo.select(0);
		new Label(rules, SWT.NONE).setText("Fields:");
		modeFields = text(rules);
		// Index 0 is All fields, which takes no field list.
		modeCombo.addListener(SWT.Selection, e -> modeFields.setEnabled(modeCombo.getSelectionIndex() != 0));
		modeFields.setEnabled(false);
		numbersEqual = new Button(rules, SWT.CHECK);
		numbersEqual.setText("Numbers of different types are equal");
		numbersEqual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		nullAsMissing = new Button(rules, SWT.CHECK);
		nullAsMissing.setText("Treat null as missing");
		nullAsMissing.setSelection(true);
		nullAsMissing.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		floatTolerance = new Button(rules, SWT.CHECK);
		floatTolerance.setText("Compare floats with tolerance:");
		toleranceText = text(rules);
		toleranceText.setText(String.valueOf(ComparisonConfig.lg));
		new Label(rules, SWT.NONE).setText("Batch size:");
		batchSizeText = text(rules);
		batchSizeText.setText(String.valueOf(ComparisonConfig.lf));
		// Every setting of the form goes into the task (Save takes it into the shown pair): an edit is a change.
		for (Control control : new Control[] {sourceCombo, targetCombo, matchOnId, modeCombo, numbersEqual, floatTolerance, nullAsMissing}) {
			control.addListener(SWT.Selection, e -> dirty = true);
		}
		for (Text text : new Text[] {sourceDatabase, sourceCollection, targetDatabase, targetCollection, matchFields, modeFields, toleranceText, batchSizeText}) {
			text.addListener(SWT.Modify, e -> dirty = true);
		}

		// Holds one tab per compared pair after a run; compareNow disposes the old tabs before
		// each new run.
		results = new CTabFolder(form, SWT.BORDER);
		results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
	}

	/**
	 * A bordered text field that fills its grid cell horizontally.
	 */
	private static Text text(Composite parent) {
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	/**
	 * Creates the tab for the task.
	 *
	 * @param taskContext the progress tasks of the window, where runs are shown
	 * @param saved       true when the task is saved already, so the tab opens unmodified
	 */
	public static DataCompareTab create(Composite parent, DocWriter tabItem, EnhancedDataCompareTask task, TaskManager taskContext, boolean saved) {
		// initialize is called only after the constructor has built every widget.
		DataCompareTab tab = new DataCompareTab(parent, tabItem, task, taskContext, saved);
		tab.initialize();
		return tab;
	}

	/**
	 * Shows the connections of both sides (the first of each is preselected for new pairs; null
	 * entries, connections no longer saved, are skipped) and the pairs of the config.
	 */
	public void setConnections(List<ConnectionInfo> sources, List<ConnectionInfo> targets, DataCompareConfig config) {
		// The ampersand is doubled because an SWT label treats a single & as a mnemonic marker.
		nameLabel.setText(task.getName() == null ? "" : task.getName().replace("&", "&&"));
		connections.clear();
		// Both combos list every registered connection, not just the given ones; the given lists
		// only pick which entry is preselected.
		connections.addAll(ConnectionRegistry.getInstance().getConnections());
		sourceCombo.removeAll();
		targetCombo.removeAll();
		for (ConnectionInfo info : connections) {
			sourceCombo.add(info.getName());
			targetCombo.add(info.getName());
		}
		// removeAll cleared the selection, so if no given connection is registered the combo stays
		// unselected and readForm refuses the pair.
		selectFirst(sourceCombo, sources);
		selectFirst(targetCombo, targets);
		// The pairs are copied so that edits in the tab leave the config's objects untouched until
		// apply.
		pairs.clear();
		for (ComparisonConfig pair : config.getComparisons()) {
			pairs.add(pair.copy());
		}
		refreshPairList();
		// With pairs present the first one is selected and loaded into the form; otherwise the
		// form keeps its defaults.
		if (!pairs.isEmpty()) {
			pairList.select(0);
			showPair(0);
		}
	}

	/**
	 * Selects the first preferred connection that is still registered, skipping null entries; the
	 * combo is left as it is when none matches.
	 */
	private void selectFirst(Combo combo, List<ConnectionInfo> preferred) {
		for (ConnectionInfo info : preferred) {
			if (info != null && select(combo, info.getId())) {
				return;
			}
		}
	}

	/**
	 * Finds the id among the registry connections and selects the same index, which works because
	 * both combos were filled in that order; returns false and changes nothing when the id is
	 * missing.
	 */
	private boolean select(Combo combo, UUID id) {
		for (int i = 0; i < connections.size(); i++) {
			if (connections.get(i).getId().equals(id)) {
				combo.select(i);
				return true;
			}
		}
		return false;
	}

	private void refreshPairList() {
		pairList.removeAll();
		for (ComparisonConfig pair : pairs) {
			// Built from the two CollectionConfig strings; the result tabs use the same text.
			pairList.add(pair.getSourceConfig() + "  \u2192  " + pair.getTargetConfig());
		}
	}

	/**
	 * Ignores an out-of-range index, such as the -1 reported when the list has no selection.
	 */
	private void showPair(int index) {
		if (index < 0 || index >= pairs.size()) {
			return;
		}
		ComparisonConfig pair = pairs.get(index);
		// Setting the texts below fires their Modify listeners, which set dirty; the old value is
		// restored at the end, so only viewing a pair is not an edit.
		boolean wasDirty = dirty;
		// If the pair's connection is no longer registered, the combo keeps its previous
		// selection.
		select(sourceCombo, pair.getSourceConfig().getConnectionId());
		select(targetCombo, pair.getTargetConfig().getConnectionId());
		sourceDatabase.setText(nullToEmpty(pair.getSourceConfig().getDatabase()));
		sourceCollection.setText(nullToEmpty(pair.getSourceConfig().getCollection()));
		targetDatabase.setText(nullToEmpty(pair.getTargetConfig().getDatabase()));
		targetCollection.setText(nullToEmpty(pair.getTargetConfig().getCollection()));
		matchOnId.setSelection(pair.isMatchOnId());
		matchFields.setText(pair.getMatchFields().size() == 0 ? "" : names(pair.getMatchFields()));
		matchFields.setEnabled(!pair.isMatchOnId());
		FieldSelectionMode mode = pair.getCompareMode();
		// Relies on the combo items following the enum order.
		modeCombo.select(mode.ordinal());
		// Only the list that belongs to the mode is shown; for All fields the text is emptied.
		modeFields.setText(mode == FieldSelectionMode.SPECIFIC_FIELDS ? names(pair.getComparisonFields())
				: mode == FieldSelectionMode.IGNORE_FIELDS ? names(pair.getIgnoredFields()) : "");
		modeFields.setEnabled(mode != FieldSelectionMode.ALL_FIELDS);
		numbersEqual.setSelection(pair.isNumbersEqual());
		floatTolerance.setSelection(pair.isCompareFloatsWithTolerance());
		toleranceText.setText(String.valueOf(pair.getFloatComparisonTolerance()));
		nullAsMissing.setSelection(pair.isTreatNullAsMissing());
		batchSizeText.setText(String.valueOf(pair.getBatchSize()));
		dirty = wasDirty;
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Turns a field list back into the text parseFields reads, restoring the "*." prefix for
	 * ANY_OCCURRENCE entries: an absolute a.b and an any-occurrence x give "a.b, *.x".
	 */
	private static String names(FieldList fields) {
		List<String> names = new ArrayList<>();
		for (FieldMatch fm : fields) {
			names.add(fm.lJ == MatchType.ANY_OCCURRENCE ? "*." + fm.fieldName : fm.fieldName);
		}
		return String.join(", ", names);
	}

	/** Field names separated by commas; "*.name" matches the name at any depth. */
	private static FieldList parseFields(String text) {
		FieldList ret = new FieldList();
		// Example: " a, *.b , ,*." gives a as an absolute path and b as any occurrence, drops the
		// blank, and keeps a bare "*." as an absolute path named "*."; empty text gives an empty
		// list.
		for (String name : text.split(",")) {
			String n = name.trim();
			if (n.startsWith("*.") && n.length() > 2) {
				ret.addField(new FieldMatch(n.substring(2), MatchType.ANY_OCCURRENCE));
			} else if (!n.isEmpty()) {
				ret.addField(new FieldMatch(n, MatchType.ABSOLUTE_PATH));
			}
		}
		return ret;
	}

	/** The pair the form describes, or null (after telling the user) when it is incomplete. */
	private ComparisonConfig readForm() {
		int source = sourceCombo.getSelectionIndex();
		int target = targetCombo.getSelectionIndex();
		// Each check shows one error box and returns null at the first failure, so nothing is
		// added or changed.
		if (source < 0 || target < 0 || sourceDatabase.getText().isBlank() || sourceCollection.getText().isBlank()
				|| targetDatabase.getText().isBlank() || targetCollection.getText().isBlank()) {
			MessageBoxes.showError(getShell(), "Data compare", "Choose the connection, database and collection of both sides.");
			return null;
		}
		// Math.max turns the -1 of a combo with no selection into the first mode.
		FieldSelectionMode mode = FieldSelectionMode.values()[Math.max(0, modeCombo.getSelectionIndex())];
		// The field text is parsed for every mode but passed on only for the two modes that use
		// it.
		FieldList fields = parseFields(modeFields.getText());
		int batchSize;
		double tolerance;
		try {
			// Example: a batch size of " 500 " trims to 500, while "5e2" or empty text fails; the
			// tolerance accepts any Double.parseDouble form, such as 1e-6.
			batchSize = Integer.parseInt(batchSizeText.getText().trim());
			tolerance = Double.parseDouble(toleranceText.getText().trim());
		} catch (NumberFormatException e) {
			MessageBoxes.showError(getShell(), "Data compare", "The batch size and the tolerance must be numbers.");
			return null;
		}
		FieldList match = parseFields(matchFields.getText());
		// Match fields are read and stored even when matching on _id; at least one is required
		// only when _id matching is off.
		if (!matchOnId.getSelection() && match.size() == 0) {
			MessageBoxes.showError(getShell(), "Data compare", "Enter the fields to match documents on, or match on _id.");
			return null;
		}
		// The connection ids come from the combo indexes, and the database and collection names
		// are trimmed.
		return new ComparisonConfig(
				new CollectionConfig(connections.get(source).getId(), sourceDatabase.getText().trim(), sourceCollection.getText().trim()),
				new CollectionConfig(connections.get(target).getId(), targetDatabase.getText().trim(), targetCollection.getText().trim()),
				matchOnId.getSelection(), match, mode,
				mode == FieldSelectionMode.SPECIFIC_FIELDS ? fields : new FieldList(),
				mode == FieldSelectionMode.IGNORE_FIELDS ? fields : new FieldList(),
				batchSize, numbersEqual.getSelection(), floatTolerance.getSelection(), tolerance, nullAsMissing.getSelection());
	}

	private void addPair() {
		ComparisonConfig pair = readForm();
		if (pair != null) {
			pairs.add(pair);
			refreshPairList();
			// The new pair becomes selected, so the next Update pair replaces it instead of adding
			// another.
			pairList.select(pairs.size() - 1);
			dirty = true;
		}
	}

	private void updatePair() {
		int index = pairList.getSelectionIndex();
		// With nothing selected, Update acts as Add.
		if (index < 0) {
			addPair();
			return;
		}
		ComparisonConfig pair = readForm();
		if (pair != null) {
			// The new object replaces the old one in place, keeping the pair's position in both
			// lists.
			pairs.set(index, pair);
			refreshPairList();
			pairList.select(index);
			dirty = true;
		}
	}

	private void removePair() {
		int index = pairList.getSelectionIndex();
		// Does nothing without a selection; after a removal the list has no selection and the form
		// keeps its values.
		if (index >= 0) {
			pairs.remove(index);
			refreshPairList();
			dirty = true;
		}
	}

	/** Writes the pairs (the shown one as the form has it) and the connections they use into the task. */
	private void apply() {
		// Takes the form's current values into the selected pair first; if readForm rejects them,
		// that pair keeps its old values and apply goes on.
		if (pairList.getSelectionIndex() >= 0) {
			updatePair();
		}
		DataCompareConfig config = task.getCompareSettings().getConfig();
		// Each connection id is listed once, in the order the pairs first use it; for example,
		// pairs A→B, A→C and D→B give sources [A, D] and targets [B, C].
		List<UUID> sourceIds = new ArrayList<>();
		List<UUID> targetIds = new ArrayList<>();
		for (ComparisonConfig pair : pairs) {
			if (!sourceIds.contains(pair.getSourceConfig().getConnectionId())) {
				sourceIds.add(pair.getSourceConfig().getConnectionId());
			}
			if (!targetIds.contains(pair.getTargetConfig().getConnectionId())) {
				targetIds.add(pair.getTargetConfig().getConnectionId());
			}
		}
		config.setSourceIds(sourceIds);
		config.setTargetIds(targetIds);
		// The task gets its own copies, so later edits in the tab do not reach its config until
		// the next apply.
		List<ComparisonConfig> copies = new ArrayList<>();
		for (ComparisonConfig pair : pairs) {
			copies.add(pair.copy());
		}
		config.setComparisons(copies);
	}

	private void save() {
		apply();
		try {
			// dirty is cleared only when the write succeeds; on IOException the tab stays changed
			// and the error is logged and shown.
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
		// The factory applies the form, then switches this tab to a copy with a fresh id, so the
		// task saved before keeps its id and content.
		new TaskBuilder().withShell(getShell()).withFactory((name, asNew) -> {
			apply();
			task = (EnhancedDataCompareTask) task.copyTask();
			task.regenerateId();
			return task;
		}).onSaved(saved -> {
			// Relabels both the heading and the tab item with the new name and registers this tab
			// under the new id.
			nameLabel.setText(task.getName().replace("&", "&&"));
			getTabItem().setText(task.getName().replace("&", "&&"));
			dirty = false;
			app.eldanex.gui.OpenItemTabs.getInstance().register(this, task.getId());
		}).build().save(true);
	}

	private void runCompare() {
		// Returns without running when the compare feature is not enabled.
		if (!FeatureFlags2.isEnabled(getShell(), Feature.COMPARE_AND_SYNC)) {
			return;
		}
		compareNow();
	}

	/** Runs the comparison once the licence allows it. */
	void compareNow() {
		// The pair shown runs as the form has it now, as Save takes it.
		if (dirty && pairList.getSelectionIndex() >= 0) {
			updatePair();
		}
		// With no pairs yet, the form itself runs as a single pair and is added to the list, which
		// counts as an edit.
		if (pairs.isEmpty()) {
			ComparisonConfig pair = readForm();
			if (pair == null) {
				return;
			}
			pairs.add(pair);
			refreshPairList();
			dirty = true;
		}
		// The thread works on copies, so edits made in the form during a run do not change what is
		// compared.
		List<ComparisonConfig> toRun = new ArrayList<>();
		for (ComparisonConfig pair : pairs) {
			toRun.add(pair.copy());
		}
		// Without a task manager the run goes ahead with no progress display, and its cancel check
		// always reports false.
		ProgressTask progress = taskContext == null ? null
				: taskContext.newBuilder().title("Data compare: " + task.getName()).cancellable(true).totalWork(toRun.size()).build();
		// Re-enabled in the UI callback below, so the button cannot start a second run while one
		// is going.
		runButton.setEnabled(false);
		// The old result panels are disposed together with their tabs before the new run starts.
		for (CTabItem item : results.getItems()) {
			item.getControl().dispose();
			item.dispose();
		}
		new NamedThread(() -> {
			List<ComparisonSummary> summaries = new ArrayList<>();
			List<Connection2[]> sides = new ArrayList<>();
			Throwable error = null;
			if (progress != null) {
				progress.start();
			}
			try {
				for (ComparisonConfig pair : toRun) {
					// The supplier reports whether the progress task was cancelled, and false when
					// there is no progress task.
					ComparisonSummary summary = new CollectionComparer(pair).compare(() -> progress != null && progress.isCancelled());
					summaries.add(summary);
					// Both connections are kept per pair for the result panel, which syncs
					// differences through them.
					sides.add(new Connection2[] {CollectionComparer.connect(pair.getSourceConfig().getConnectionId()),
							CollectionComparer.connect(pair.getTargetConfig().getConnectionId())});
					if (progress != null) {
						progress.worked(1);
					}
					// A cancelled pair still gets its result tab; the remaining pairs are skipped.
					if (summary.isCancelled()) {
						break;
					}
				}
			} catch (Exception e) {
				// An exception ends the loop; the pairs compared before it still get result tabs,
				// and the error box follows them.
				error = e;
				Logger.warn(e, "Data compare failed");
			}
			if (progress != null) {
				if (error == null) {
					progress.complete();
				} else {
					progress.fail(String.valueOf(error.getMessage()), error);
				}
			}
			// Copied into an effectively final variable so that the lambda below can capture it.
			Throwable failure = error;
			// Checked here and again on the UI thread, because the tab can be closed before the
			// async block runs, and getDisplay fails on a disposed widget.
			if (isDisposed()) {
				return;
			}
			getDisplay().asyncExec(() -> {
				if (isDisposed()) {
					return;
				}
				runButton.setEnabled(true);
				// summaries and sides grow together, so index i pairs each summary with its two
				// connections.
				for (int i = 0; i < summaries.size(); i++) {
					ComparisonConfig config = summaries.get(i).getConfig();
					CTabItem item = new CTabItem(results, SWT.NONE);
					item.setText(config.getSourceConfig() + "  \u2192  " + config.getTargetConfig());
					item.setControl(new CompareResultsPanel(results, summaries.get(i), sides.get(i)[0], sides.get(i)[1]));
				}
				if (results.getItemCount() > 0) {
					results.setSelection(0);
				}
				// Fires the resize listener so the scroller's minimum height includes the new
				// result tabs.
				scroller.notifyListeners(SWT.Resize, new org.eclipse.swt.widgets.Event());
				if (failure != null) {
					MessageBoxes.showErrorWithCause(getShell(), "Error during data compare", String.valueOf(failure.getMessage()), failure);
				}
			});
		}, "Data compare").start();
	}

	/** The result panels of the last run, one per pair. */
	public List<CompareResultsPanel> getResults() {
		// Each result tab's control is the CompareResultsPanel set in compareNow.
		List<CompareResultsPanel> ret = new ArrayList<>();
		for (CTabItem item : results.getItems()) {
			ret.add((CompareResultsPanel) item.getControl());
		}
		return ret;
	}

	public EnhancedDataCompareTask getTask() {
		return task;
	}

	@Override
	public boolean hasUnsavedChanges() {
		return dirty;
	}

	/** Closing the tab (its ×, Close tab, File > Exit) with unsaved changes asks to save them, as the import tabs do; Cancel keeps it. */
	@Override
	public void confirmClose(app.utils.PromptResult result) {
		// Only a changed tab prompts; when dirty is false, result is left untouched.
		if (dirty) {
			app.task.ui.CloseTabPrompt.promptSave(this, result, new TaskBuilder().withId(task.getId()).withName(task.getName())
					.withShell(getShell()).withFactory((name, asNew) -> {
				// Unlike Save as, the task keeps its id and is saved in place with the form's
				// values.
				apply();
				return task;
			}).onSaved(saved -> dirty = false).build());
		}
	}
}
