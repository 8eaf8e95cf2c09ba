package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.ActionHolder;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ActionKind;
import app.eldanex.gui.OpenItemTabs;
import t3.eldanex.gui.selection.MaskingSelectionDialog;
import t3.task.DataMaskingTask;
import app.task.Task;
import app.task.TaskRegistry;
import t3.task.TaskRunner;
import app.task.ui.AppAction;
import app.task.ui.ConfirmDialogs;
import app.task.ui.ConfirmationType;
import app.task.ui.CloseTabPrompt;
import app.task.ui.TaskToolbarBuilder;
import app.task.ui.TaskBuilder;
import t3.task.ui.TaskHost;
import app.task.ui.TaskModel;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.JobListener;
import app.utils.PromptResult;
import app.utils.Refreshable;
import app.utils.SavableTab;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionListener;
import app.utils.connman.ConnectionRegistry;
import app.utils.export.LabelSource;
import t3.utils.gui.PromptHandler;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.icons.IconFactory;
import t3.utils.sqlexport.session.ExportSession;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.ShellTabFolder;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.widgets.BaseComposite;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.TabItemWrapper;
import t3.utils.tutorial.TutorialType;

public class DataMaskingTab extends BaseComposite implements TaskHost, SavableTab, PromptHandler, Refreshable,
		JobListener {

	private static final String TAB_NAME = "DataMaskingTab";
	/**
	 * Label that when clicked prompts for target source
	 */
	LabelSource targetHint;
	/**
	 * Prompts for source connection
	 */
	LabelSource sourceHint;
	/**
	 * Configured items
	 */
	final MaskingJob job;
	/**
	 * Items that have been saved/loaded
	 */
	private MaskingJob savedJob;
	/**
	 * Source connection destination label
	 */
	ActionHolder sourceLabel;
	/**
	 * Target connection destination label
	 */
	ActionHolder targetLabel;
	/**
	 * Composite containing all of the tabs for this file.
	 */
	ShellTabFolder tabFolder;
	/**
	 * Data masking units and configuration
	 */
	CheckboxTableViewer unitTable;
	/**
	 * Mapping configuration tabs
	 */
	private final Map<MaskingItem, MaskingToolbar> unitTabs;
	/**
	 * Wrapper around the tab item hosting this tab
	 */
	private final TabItemWrapper tabItemHolder;
	/**
	 * Executes tasks
	 */
	private TaskModel taskController;
	/**
	 * Edits the selected units
	 */
	ToolItem editUnitItem;
	/**
	 * Remove selected mapping units
	 */
	ToolItem removeUnitItem;
	/**
	 * Overview tab
	 */
	CTabItem overviewTab;
	/**
	 * Adds data masking units
	 */
	ToolItem addUnitItem;
	/**
	 * Clears the source settings when the connection notifies
	 */
	private final ConnectionListener sourceListener = connection -> {
		clearSource();
	};
	/**
	 * Clears the target settings when the connection notifies
	 */
	private final ConnectionListener targetListener = connection -> {
		clearTarget();
	};

	/**
	 * Creates a new data masking tab for the given connection and source/target pairs
	 *
	 * @param parent
	 * 		a {@link Composite} instance
	 * @param document
	 * 		a {@link DocWriter} instance
	 * @param connection
	 * 		a {@link Connection2} instance
	 * @param selections
	 * 		a {@link List} instance
	 *
	 * @return a {@link DataMaskingTab} instance
	 */
	public static DataMaskingTab createFromConnection(Composite parent, DocWriter document, Connection2 connection,
													  List selections) {
		// Every new job gets a fresh random id, so two tabs built from the same selection never
		// share a job id.
		MaskingJob job = new MaskingJob(UUID.randomUUID());
		if (connection != null) {
			UUID connectionId = connection.getId();
			job.setSourceId(connectionId);
			job.setTargetId(connectionId);
			// Each selection is cast to a Pair of source and target strings; pairs missing either
			// one are skipped rather than added as empty units.
			selections.forEach(selection -> {
				Pair pair = (Pair) selection;
				String source = (String) pair.getFirst();
				String target = (String) pair.getSecond();
				if (StringUtils.isNotBlank(source) && !Strings.isNullOrEmpty(target)) {
					job.addUnit(MaskingItem.create(job, source, target));
				}
			});
		} else {
			// Without an explicit connection, a source and target are filled in only when exactly
			// one connection is selected in the panel; none or several leave both unset.
			List connections = AppWindow.current().getConnectionsPanel().getSelectedConnections();
			if (connections.size() == 1) {
				UUID connectionId = ((Connection2) connections.get(0)).getId();
				job.setSourceId(connectionId);
				job.setTargetId(connectionId);
			}
		}
		return createFromJobPair(parent, document, job, null, null);
	}

	/**
	 * Creates the tab of a saved data masking task (opened from the task list)
	 *
	 * @param parent
	 * 		a {@link Composite} instance
	 * @param document
	 * 		a {@link DocWriter} instance
	 * @param connection
	 * 		the task's source connection, or null when it is not open
	 * @param task
	 * 		a {@link DataMaskingTask} instance
	 *
	 * @return a {@link DataMaskingTab} instance
	 */
	public static DataMaskingTab create(Composite parent, DocWriter document, Connection2 connection, DataMaskingTask task) {
		// The job names its source connection itself; an open connection is bound when the tab
		// binds the job's source.
		return createFromJob(parent, document, task.getJob(), task);
	}

	/**
	 * Creates a new Data Masking tab
	 *
	 * @param parent
	 * 		a {@link Composite} instance
	 * @param document
	 * 		a {@link DocWriter} instance
	 * @param job
	 * 		a {@link MaskingJob} instance
	 * @param task
	 * 		a {@link DataMaskingTask} instance
	 *
	 * @return a {@link DataMaskingTab} instance
	 */
	public static DataMaskingTab createFromJob(Composite parent, DocWriter document, MaskingJob job, DataMaskingTask task) {
		// The tab edits a copy, and a second copy becomes its saved baseline, so edits never reach
		// the caller's job and the tab opens unmodified.
		MaskingJob copy = job.copy();
		return createWithFlag(parent, document, copy, copy.copy(), task, true);
	}

	/**
	 * Creates a new Data Masking tab
	 *
	 * @param parent
	 * 		a {@link Composite} instance
	 * @param document
	 * 		a {@link DocWriter} instance
	 * @param job
	 * 		a {@link MaskingJob} instance
	 * @param savedJob
	 * 		a {@link MaskingJob} instance
	 * @param task
	 * 		a {@link DataMaskingTask} instance
	 *
	 * @return a {@link DataMaskingTab} instance
	 */
	public static DataMaskingTab createFromJobPair(Composite parent, DocWriter document, MaskingJob job,
												   MaskingJob savedJob, DataMaskingTask task) {
		return createWithFlag(parent, document, job, savedJob, task, false);
	}

	/**
	 * Creates a new Data Masking tab
	 *
	 * @param parent
	 * 		a {@link Composite} instance
	 * @param document
	 * 		a {@link DocWriter} instance
	 * @param job
	 * 		a {@link MaskingJob} instance
	 * @param savedJob
	 * 		a {@link MaskingJob} instance
	 * @param task
	 * 		a {@link DataMaskingTask} instance
	 * @param enabled
	 * 		a {@link boolean} instance
	 *
	 * @return a {@link DataMaskingTab} instance
	 */
	public static DataMaskingTab createWithFlag(Composite parent, DocWriter document, MaskingJob job,
												MaskingJob savedJob, DataMaskingTask task, boolean enabled) {
		DataMaskingTab dataMaskingTab = new DataMaskingTab(parent, document, job, savedJob, task, enabled, true);
		dataMaskingTab.initialize();
		// Called after initialize, so the tutorial is looked up for a tab whose widgets already
		// exist.
		TutorialType.DATA_MASKING.getInAppTutorial(document.getContext());
		return dataMaskingTab;
	}

	/**
	 * Creates a new data masking tab
	 *
	 * @param parent
	 * 		a {@link Composite} instance
	 * @param tabItem
	 * 		a {@link DocWriter} instance
	 * @param job
	 * 		a {@link MaskingJob} instance
	 * @param savedJob
	 * 		a {@link MaskingJob} instance
	 * @param scriptTask
	 * 		a {@link DataMaskingTask} instance
	 * @param bindListeners
	 * 		a {@link boolean} instance
	 */
	private DataMaskingTab(Composite parent, DocWriter tabItem, MaskingJob job, MaskingJob savedJob,
						   DataMaskingTask scriptTask, boolean enabled, boolean bindListeners) {
		super(parent, 0, null, null);
		tabItemHolder = new TabItemWrapper(tabItem);
		// Runs whenever the document is bound to another writer, pointing task dialogs at that
		// writer's shell. It reads taskController, which stays null until buildLayout runs, so the
		// binding must not fire before construction finishes.
		tabItem.addBinding((ignored, other) -> taskController.attachShell(other.getContext().getShell()));
		this.job = job;
		// The tab registers itself on the job, so job events reach onRefresh and the other
		// listener callbacks here.
		job.addJobListener(this);
		job.addChangeListener(this);
		// With no saved baseline, a copy of the job becomes one, so a newly created tab starts out
		// unmodified.
		if (savedJob == null) {
			this.savedJob = job.copy();
		} else {
			this.savedJob = savedJob;
		}
		if (bindListeners) {
			// The source callback also sets each unit's enabled state and the add-unit button,
			// because units need a source connection to load their rules.
			bindSourceAndTarget(job.getSourceProperty(), (Consumer<Connection2>) connection -> {
				updateSourcePrompt();
				bindListener(connection, sourceListener);
				refreshUnitsEnabled(enabled);
				if (SwtUtils.isAlive(addUnitItem)) {
					addUnitItem.setEnabled(connection != null);
				}
				refreshControls();
			}, job.getTargetProperty(), (Consumer<Connection2>) connection -> {
				updateTargetPrompt();
				bindListener(connection, targetListener);
				refreshControls();
			});
		}
		// A concurrent map, so the dispose listeners and the async callbacks that touch it do not
		// throw ConcurrentModificationException while it is being iterated.
		unitTabs = new ConcurrentHashMap<>();
		buildLayout(scriptTask);
		// This is added after buildLayout because tabFolder is created there.
		tabFolder.addSelectionListener(new TabSelectListener(this));
	}

	/**
	 * Loads the saved mapping configuration
	 *
	 * @param trash
	 * 		a {@link SavedState} instance
	 * @param args
	 * 		a {@link ArgumentMap} instance
	 */
	public DataMaskingTab(SavedState trash, ArgumentMap args) {
		// The restore path passes false for bindListeners and binds source and target below
		// instead, so open unit tabs are only rebuilt once the source connection has been applied.
		this(((Composite) args.get("parent")), ((DocWriter) args.get("tabItem")),
				MaskingJob.fromMap(((Map) trash.get("job"))),
				((trash.get("savedJob") == null ? null
						: MaskingJob.fromMap(((Map) trash.get("savedJob"))))),
				(DataMaskingTask) TaskRegistry.getInstance()
						.find((UUID) trash.get("taskId"), (String) trash.get("taskName")), true, false);
		// The same task is looked up a second time to register this tab against the task's id;
		// without a stored task, the tab stays unregistered.
		Task task = TaskRegistry.getInstance().find(((UUID) trash.get("taskId")),
				((String) trash.get("taskName")));
		if (task != null) {
			OpenItemTabs.getInstance().register(this, task.getId());
		}
		// The title update is deferred until the tab item has been set up; updateTitle returns
		// early if the item has already been disposed.
		SwtUtils.runAsync(this::updateTitle);
		if (job != null) {
			bindSource(job.getSourceProperty(), (Consumer<Connection2>) connection -> {
				setSourceConnection(connection);
				restoreOpenUnits(trash);
			});
			bindTarget(job.getTargetProperty(), (Consumer<Connection2>) this::setTargetConnection);
		}
	}

	/**
	 * Adds or removes one trailing "*" to show unsaved changes. A title equal to the task name
	 * counts as unmarked even when it ends in "*", so a name ending in "*" is never stripped and
	 * gets one more added.
	 */
	private void updateTitle() {
		String taskName = this.taskController.getName();
		DocWriter tabItem = tabItemHolder.getDocument();
		if (SwtUtils.isDisposed(tabItem)) {
			return;
		}
		String text = tabItem.getText();
		if (!this.isDisposed()) {
			if (this.isModified()) {
				// Returns early so the marker is not added twice. For example, "Job*" stays "Job*"
				// instead of becoming "Job**".
				if (!text.equals(taskName) && text.endsWith("*")) {
					return;
				}
				tabItem.setText(text + '*');
			} else if (text.endsWith("*") && !text.equals(taskName)) {
				tabItem.setText(text.substring(0, (text.length() - 1)));
			}
		}
	}

	/**
	 * The modified check compares the map forms of the two jobs, so only fields included in toMap
	 * decide whether the title is marked.
	 */
	private boolean isModified() {
		// No baseline means nothing to compare, so the tab counts as unmodified.
		if (savedJob == null) {
			return false;
		}
		return !savedJob.toMap().equals(job.toMap());
	}

	/**
	 * Loads a unit's rule only when enabled is false, because the flag is negated for loadRule;
	 * tabs made from a job pass true and skip loading, except for units whose fields were never
	 * read (a new job on the collections selected in the tree): those are configured as an added unit.
	 */
	private void refreshUnitsEnabled(boolean enabled) {
		for (MaskingItem unit : (List<MaskingItem>) job.getUnits()) {
			if (enabled && unit.getRule().getFieldPaths().isEmpty() && !unitTabs.containsKey(unit)) {
				configureUnit(unit);
			} else {
				applyUnitSetting(unit, !enabled);
			}
		}
	}

	/**
	 * Creates the primary content
	 */
	private void buildLayout(@Nullable DataMaskingTask scriptTask) {
		this.setLayout(GridLayoutBuilder.create().build());
		Composite toolBar = new Composite(this, SWT.NONE);
		UUID taskId = scriptTask != null ? scriptTask.getId() : null;
		String name = scriptTask != null ? scriptTask.getName() : null;
		UUID parentId = scriptTask != null ? scriptTask.getParentId() : null;
		// The task model gets callbacks rather than values, so problems, units and the dirty state
		// are worked out again each time it asks.
		taskController = new TaskBuilder()
				.withId(taskId).withName(name).withParentId(parentId).withAction(AppAction.DATA_MASKING)
				.withProblems(this::describeProblems).withUnits(this::describeUnits).withShell(this.getShell())
				.withFactory((taskName, changed) -> createTask((String) taskName, (Boolean) changed))
				.onSaved(task -> {
					// After a save, the baseline becomes a copy of the saved task's job, so later
					// edits to this tab count as new changes.
					savedJob = ((DataMaskingTask) task).getJob().copy();
					DocWriter document = tabItemHolder.getDocument();
					if (!document.isDisposed()) {
						document.setText(this.taskController.getName());
					}
					OpenItemTabs.getInstance().register(DataMaskingTab.this, ((DataMaskingTask) task).getId());
					refreshControls();
				}).onRun(this::runAllUnits).whenDirty(this::isModified).withTabItem(tabItemHolder)
				.onClose(forced -> canClose((Boolean) forced)).build();
		toolBar.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		toolBar.setLayout(GridLayoutBuilder.create().margins(8, 8, 5, 5).columns(3).equalWidth(false).build());
		// Both tool bars give up what the row lacks, so each keeps room for its first item and its overflow arrow.
		new TaskToolbarBuilder()
				.withLabel("Run all units").build().create(toolBar, 0, taskController)
				.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		ToolBar toolBar1 = (ToolBar) ToolBarFactory.DEFAULT.createBar(toolBar);
		toolBar1.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		ToolItem runSelectedItem = new ToolItem(toolBar1, SWT.PUSH);
		runSelectedItem.setImage(IconFactory.getImage(IconName.RunSelection));
		runSelectedItem.setText("Run enabled units");
		runSelectedItem.setToolTipText("Run units that are enabled in the unit table");
		runSelectedItem.addSelectionListener(new StateMap(this));
		addUnitItem = new ToolItem(toolBar1, SWT.PUSH);
		addUnitItem.setImage(IconFactory.getImage(IconName.Add));
		addUnitItem.setText("Add unit");
		addUnitItem.setToolTipText("Add data masking unit");
		addUnitItem.addSelectionListener(new InfoBarBase(this));
		editUnitItem = new ToolItem(toolBar1, SWT.PUSH);
		editUnitItem.setImage(IconFactory.getImage(IconName.Edit));
		editUnitItem.setText("Edit unit");
		editUnitItem.setToolTipText("Configure data masking configuration for this unit");
		editUnitItem.addSelectionListener(new RunnableAction(this));
		editUnitItem.setEnabled(false);
		removeUnitItem = new ToolItem(toolBar1, SWT.PUSH);
		removeUnitItem.setImage(IconFactory.getImage(IconName.Delete));
		removeUnitItem.setText("Remove unit");
		removeUnitItem.setToolTipText("Remove data masking unit");
		removeUnitItem.addSelectionListener(new RemoveUnitAction(this));
		removeUnitItem.setEnabled(false);
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		composite.setLayout(GridLayoutBuilder.create().margins(8, 8, 0, 8).build());
		tabFolder = SwtUtils.createTabFolder(composite);
		tabFolder.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		tabFolder.addSelectionListener(new TabChangeListener(this));
		overviewTab = tabFolder.addTab("Overview", createOverviewTab(tabFolder));
		tabFolder.setSelection(overviewTab);
		// Adding units is only possible once a source connection is set, because the selection
		// dialog lists that source's items.
		addUnitItem.setEnabled(getSourceConnection() != null);
	}

	/**
	 * Creates the overview tab
	 *
	 * @param parent
	 * 		a {@link Composite} instance
	 *
	 * @return a {@link Composite} instance
	 */
	private Composite createOverviewTab(Composite parent) {
		return new MaskingViewerHolder(this, parent);
	}

	/**
	 * Generates descriptions for each problem with the runnable units of the job
	 *
	 * @return a {@link List} instance
	 */
	private List describeProblems() {
		return toDescriptions(job.getRunnableUnits());
	}

	/**
	 * Generates descriptions for each problem with all units of the job
	 *
	 * @return a {@link List} instance
	 */
	private List describeUnits() {
		return toDescriptions(job.getUnits());
	}

	/**
	 * Generates descriptions of the validation issues for a list of units
	 *
	 * @param units
	 * 		a {@link List} instance
	 *
	 * @return a {@link List} instance
	 */
	private List toDescriptions(List units) {
		// Problems are checked against the current source and target, so the same units can pass
		// or fail depending on the connections chosen.
		return job
				.validate(getSourceConnection(), getTargetConnection(), units).stream().map(
						UnitDescriber::getDescription).collect(Collectors.toList());
	}

	final void runUnitsIfValid() {
		List validUnits = job.getRunnableUnits();
		if (!validateUnits(validUnits)) {
			return;
		}
		runUnits(validUnits);
	}

	/**
	 * Executes all units of the job
	 */
	private void runAllUnits() {
		runUnits(job.getUnits());
	}

	final void runSelectedUnits() {
		runUnits(getSelectedUnits());
	}

	/**
	 * Returns true if the selected units will run without issue
	 *
	 * @param units
	 * 		a {@link List} instance
	 *
	 * @return a boolean
	 */
	private boolean validateUnits(List units) {
		List validation = this.job.validate(getSourceConnection(), getTargetConnection(), units);
		if (!validation.isEmpty()) {
			MessageBoxes.showError(getShell(), "Failed to Run",
					"You must correct the following issues before proceeding:\n\n" +
							validation.stream().map(UnitDescriber::getDescription)
									.collect(Collectors.joining("\n")));
			return false;
		}
		return true;
	}

	/**
	 * Asks the user to confirm running the given units
	 *
	 * @return a boolean
	 */
	private boolean confirmRun(List units) {
		return ConfirmDialogs.confirmDataMasking(getShell(),  units, ConfirmationType.JOB_EXECUTION);
	}

	/**
	 * Executes the given set of units
	 *
	 * @param units
	 * 		a {@link List} instance
	 */
	private void runUnits(List units) {
		// Confirmation comes before the feature check, so the user is asked even when the feature
		// then turns out to be unavailable.
		if (!confirmRun(units)) {
			return;
		}
		try {
			if (!FeatureFlags2.checkFeature(getShell(), Feature.DATA_MASKING)) {
				return;
			}
			// A run already in progress is only brought to the front; no new run is started.
			if (TaskRunner.isRunning()) {
				TaskRunner.bringToFront(getShell());
				return;
			}
			AppWindow.current().runMasking(job, units, false);
		} catch (Exception e) {
			Logger.warn(e);
			MessageBoxes.showErrorWithCause(getShell(), "Error during data masking", e.getMessage(), e);
		}
	}

	final void refreshState() {
		this.refreshControls();
	}

	/**
	 * Updates the ui after the job changes
	 */
	private void onConnectionsChanged() {
		SwtUtils.runAsyncIfAlive(addUnitItem, (Runnable) () -> {
			addUnitItem.setEnabled(getSourceConnection() != null);
		});
		refreshUnitTable();
		SwtUtils.runAsync(this::updateTitle);
		this.refreshControls();
	}

	/** Closing the tab (its ×, Close tab, File > Exit) with unsaved changes asks to save them, as the import tabs do; Cancel keeps it. */
	@Override
	public void confirmClose(PromptResult result) {
		onPrompt(result);
	}

	@Override
	public void onPrompt(PromptResult result) {
		// Nothing to prompt about when there are no unsaved changes.
		if (!isModified()) {
			return;
		}
		CloseTabPrompt.promptSave(this, result, this.taskController);
	}

	@Override
	public boolean canClose(boolean forced) {
		// A forced close skips the discard prompt; either way the document is disposed here.
		if (!forced && !confirmDiscard()) {
			return false;
		}
		this.tabItemHolder.getDocument().dispose();
		return true;
	}

	@Override
	public void reset() {
		this.savedJob = new MaskingJob();
		this.updateTitle();
		this.refreshControls();
	}

	@Override
	public void onRefresh(Object context) {
		if (context instanceof MaskingJob) {
			onConnectionsChanged();
		}
	}

	@Override
	public TaskModel getTaskModel() {
		return taskController;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Prompt to delete selected units
	 *
	 * @return a boolean
	 */
	private boolean confirmDelete() {
		// The answer is negated, so a true result means "do not delete" to callers.
		return !MessageBoxes.askYesNo(this.getShell(), "Delete data masking units",
				"This action will permanently delete the selected data masking units.\n\n" +
						"Are you sure you want to proceed?");
	}

	/**
	 * Closes all open mapping tabs
	 */
	private void closeUnitTabs() {
		SwtUtils.runIfAlive(this.tabFolder, () -> {
			this.tabFolder.setSelection(this.overviewTab);
			this.unitTabs.values().stream().map(panel -> findTab(tabFolder, panel))
					.filter(tab -> tab != null).forEach(Widget::dispose);
			this.unitTabs.clear();
		});
	}

	/**
	 * Updates source connection prompt
	 */
	private void updateSourcePrompt() {
		SwtUtils.runIfAlive(this.sourceLabel, () -> {
			this.sourceLabel.setHint(getSourceConnection() == null ? ActionKind.SELECT_SOURCE : ActionKind
					.CHANGE_SOURCE);
			this.sourceLabel.setHintSource(this.sourceHint);
		});
	}

	/**
	 * Updates destination connection prompt
	 */
	private void updateTargetPrompt() {
		SwtUtils.runIfAlive(this.targetLabel, () -> {
			this.targetLabel.setHint(getTargetConnection() == null ? ActionKind.SELECT_TARGET : ActionKind
					.CHANGE_TARGET);
			this.targetLabel.setHintSource(this.targetHint);
		});
	}

	/**
	 * Sets the given connection as the target of the job
	 *
	 * @param connection
	 * 		a {@link Connection2} instance
	 */
	private void setTargetConnection(Connection2 connection) {
		Connection2 previous = getTargetConnection();
		if (previous != null) {
			previous.removeListener(this.targetListener);
		}
		if (connection != null) {
			// A connection missing from the connection registry is treated as no connection, so
			// the job never keeps an id that cannot be resolved.
			if (checkConnection(connection)) {
				this.bindListener(connection, this.targetListener);
				job.setTargetId(connection.getId());
			} else {
				connection = null;
				job.setTargetId(null);
			}
		} else {
			connection = null;
			job.setTargetId(null);
		}
		applyTargetConnection(connection);
		refreshUnitStates();
		updateTargetPrompt();
	}

	/**
	 * Enables or disables each unit's rule to match the unit
	 */
	private void refreshUnitStates() {
		for (MaskingItem unit : (List<MaskingItem>) job.getUnits()) {
			MaskingRuleWrapper rule = unit.getRule();
			if (unit.isEnabled()) {
				rule.enable();
			} else {
				rule.disable();
			}
		}
	}

	/**
	 * Sets the given connection as the source of the job
	 *
	 * @param connection
	 * 		reference to the connection
	 */
	protected void setSourceConnection(Connection2 connection) {
		Connection2 previous = getSourceConnection();
		if (previous != null) {
			previous.removeListener(this.sourceListener);
		}
		if (connection != null) {
			if (checkConnection(connection)) {
				this.bindListener(connection, this.sourceListener);
				job.setSourceId(connection.getId());
				this.addUnitItem.setEnabled(true);
			} else {
				connection = null;
				job.setSourceId(null);
				this.addUnitItem.setEnabled(false);
			}
		} else {
			connection = null;
			job.setSourceId(null);
			this.addUnitItem.setEnabled(false);
		}
		applySourceConnection(connection);
		refreshUnitStates();
		updateSourcePrompt();
		// A missing target defaults to the same connection as the source; a source that was
		// rejected leaves the target unset.
		if (getTargetConnection() == null) {
			setTargetConnection(connection);
		}
	}

	/**
	 * Returns true if the connection is saved in the connection manager
	 *
	 * @param connection
	 * 		a {@link Connection2} instance
	 *
	 * @return a boolean
	 */
	private boolean checkConnection(Connection2 connection) {
		ConnectionInfo foundConnection = (ConnectionInfo) ConnectionRegistry.getInstance().findById(connection.getId());
		if (foundConnection == null) {
			MessageBoxes.showError(this.getShell(), "Failed to retrieve connection",
					"This connection is not saved in the connection manager.");
			return false;
		}
		return true;
	}

	/**
	 * Removes the selected units from the viewer
	 */
	final void removeSelectedUnits() {
		// Two delete modes: with a unit tab in front, only that tab's unit is removed; on the
		// overview tab, the units checked or selected in the table are removed.
		if (tabFolder.getSelection() != this.overviewTab) {
			Optional unit = this.unitTabs.entrySet().stream()
					.filter(entry -> findTab(tabFolder, entry.getValue()) == tabFolder.getSelection())
					.map(Map.Entry::getKey).findFirst();
			// confirmDelete returns true when the user declines, so a true result cancels the
			// delete here.
			if (unit.isEmpty()) {
				return;
			} else if (confirmDelete()) {
				return;
			}
			MaskingItem maskingUnit = (MaskingItem) unit.get();
			job.removeUnit(maskingUnit);
			CTabItem selection = tabFolder.getSelection();
			tabFolder.setSelection(overviewTab);
			// Firing Selection by hand runs the folder's selection listeners, which setSelection
			// alone does not trigger.
			tabFolder.notifyListeners(SWT.Selection, null);
			// Removing the unit from unitTabs is tied to a successful dispose, so a tab that is
			// already gone keeps its map entry.
			if (!SwtUtils.isDisposed(selection)) {
				selection.dispose();
				this.unitTabs.remove(maskingUnit);
			}
		} else {
			List selection = this.getSelectedUnits();
			if (selection.isEmpty()) {
				return;
			} else if (this.confirmDelete()) {
				return;
			}
			this.job.removeUnits(selection);
			selection.forEach(unit -> {
				MaskingToolbar unitPanel = (MaskingToolbar) this.unitTabs.get(unit);
				if (unitPanel != null) {
					CTabItem tabItem = this.findTab(this.tabFolder, unitPanel);
					if (tabItem != null) {
						tabItem.dispose();
						this.unitTabs.remove(unit);
					}
				}
			});
		}
		// Tab titles come from each unit's position in the list, so the remaining tabs need new
		// numbers once units are removed. For example, deleting unit #1 of three turns "#3" into
		// "#2".
		this.renumberUnitTabs();
		this.unitTable.refresh();
		// reset replaces savedJob with an empty job, so after any delete the tab compares against
		// an empty baseline and shows as modified.
		this.reset();
	}

	/**
	 * Updates configuration tab titles
	 */
	private void renumberUnitTabs() {
		this.unitTabs.forEach((BiConsumer<MaskingItem, MaskingToolbar>) (unit, panel) -> {
			CTabItem tabItem = findTab(tabFolder, panel);
			if (SwtUtils.isDisposed(tabItem)) {
				return;
			}
			// indexOf returns -1 for a unit no longer in the job, so such a tab would be titled
			// "#0".
			tabItem.setText("Data Masking Unit #" + (job.getUnits().indexOf(unit) + 1));
		});
	}

	/**
	 * Displays the data masking unit selection dialog
	 */
	final void addUnits() {
		if (!FeatureFlags2.checkFeature(this.getShell(), Feature.DATA_MASKING)) {
			return;
		}
		Connection2 connection = getSourceConnection();
		if (connection == null) {
			return;
		}
		Shell shell = this.getShell();
		MaskingSelectionDialog dialog = new MaskingSelectionDialog(shell, connection);
		dialog.setAllowEdit(false);
		if (dialog.open() != Window.OK) {
			return;
		}
		List additions = dialog.getSelections().stream()
				.map(selection -> MaskingItem.create(job, selection.getSource(), selection.getTarget()))
				.collect(Collectors.toList());
		// Gives a job that has no target its source as target, so the new units can validate.
		if (getTargetConnection() == null) {
			setTargetConnection(connection);
		}
		// Inserting at the current size appends the new units after the existing ones.
		insertUnits(additions, job.getUnits().size());
	}

	/**
	 * Adds the given unit to the given position
	 *
	 * @param items
	 * 		a {@link List} instance
	 * @param insertIndex
	 * 		a {@link int} instance
	 */
	void insertUnits(List items, int insertIndex) {
		job.insertUnits(items, insertIndex);
		SwtUtils
				.runIfAlive(unitTable.getControl(), () -> items.forEach((Consumer<MaskingItem>) this::configureUnit));
	}

	/**
	 * Loads the rule for the given item and opens its configuration tab
	 *
	 * @param item
	 * 		a {@link MaskingItem} instance
	 */
	private void configureUnit(MaskingItem item) {
		applyUnit(item, true, (Consumer<MaskingItem>) unit -> showUnitTab(unit));
	}

	/**
	 * Loads the rule configuration for the given item
	 *
	 * @param item
	 * 		a {@link MaskingItem} instance
	 */
	private void applyUnitSetting(MaskingItem item, boolean loadRule) {
		applyUnit(item, loadRule, null);
	}

	/**
	 * Sets up the collection info for a unit and optionally performs a callback once it has been downloaded
	 *
	 * @param item
	 * 		a {@link MaskingItem} instance
	 * @param loadRule
	 * 		a {@link boolean} instance
	 * @param nextStep
	 * 		a {@link Consumer} instance
	 */
	private void applyUnit(MaskingItem item, boolean loadRule, Consumer nextStep) {
		final Connection2 connection = getSourceConnection();
		// Without a live source connection, nothing is loaded and nextStep never runs.
		if (connection == null || !connection.isConnected()) {
			return;
		}
		TaskRunner.loadItem(this, connection, item.getConfig().getDatabase(),
				item.getConfig().getCollection(), (BiConsumer<ExportSession, List>) (session, list) -> {
					MaskingRuleWrapper rule = new MaskingRuleWrapper(session);
					if (loadRule) {
						item.bind(rule);
					}
					if (nextStep != null) {
						// The loader's callback may come on another thread, so the UI step is
						// posted back to the display thread.
						SwtUtils.runAsync(() -> {
							nextStep.accept(item);
						});
					}
				});
	}

	/**
	 * Launches the selected units in a new tab for configuration
	 */
	final void editSelectedUnits() {
		if (!FeatureFlags2.checkFeature(this.getShell(), Feature.DATA_MASKING)) {
			return;
		}
		List selectedUnits = this.getSelectedUnits();
		if (selectedUnits.isEmpty()) {
			return;
		}
		if (this.getSourceConnection() == null) {
			MessageBoxes.showError(this.getShell(), "No MongoDB Source Connection",
					"Please select a MongoDB source connection before editing a unit");
			return;
		}
		showUnitTabs(selectedUnits);
	}

	/**
	 * Opens a configuration tab for this mapping unit
	 *
	 * @param unit
	 * 		a {@link MaskingItem} instance
	 */
	private void showUnitTab(MaskingItem unit) {
		// A unit that already has a panel is brought to the front instead of getting a second tab.
		MaskingToolbar maskingToolbar = (MaskingToolbar) this.unitTabs.get(unit);
		if (maskingToolbar == null) {
			maskingToolbar = openUnitTab(unit);
		}
		// findTab can return null when the stored panel's tab has been disposed; then nothing is
		// selected, but the controls are still refreshed.
		CTabItem tabItem = findTab(tabFolder, maskingToolbar);
		if (tabItem != null) {
			tabFolder.setSelection(tabItem);
			tabFolder.notifyListeners(SWT.Selection, null);
		}
		this.refreshControls();
	}

	/**
	 * Opens a configuration tab for each of the given mapping units
	 *
	 * @param units
	 * 		a {@link List} instance
	 */
	private void showUnitTabs(List units) {
		units.forEach((Consumer<MaskingItem>) this::showUnitTab);
	}

	/**
	 * Finds the tab whose control is the given panel
	 *
	 * @param folder
	 * 		a {@link CTabFolder} instance
	 * @param panel
	 * 		a {@link Control} instance
	 *
	 * @return a {@link CTabItem} instance
	 */
	private CTabItem findTab(CTabFolder folder, Control panel) {
		if (panel == null) {
			return null;
		}
		for (CTabItem tabItem : folder.getItems()) {
			if (!SwtUtils.isDisposed(tabItem) && tabItem.getControl() == panel) {
				return tabItem;
			}
		}
		return null;
	}

	/**
	 * Create new script task for the Data Masking tab
	 *
	 * @param name
	 * 		a {@link String} instance
	 * @param changed
	 * 		a {@link boolean} instance
	 *
	 * @return a {@link DataMaskingTask} instance
	 */
	private DataMaskingTask createTask(String name, boolean changed) {
		// When the task is saved as changed, unit state is reset before the job is copied into the
		// new task.
		if (changed) {
			job.resetUnits();
		}
		return new DataMaskingTask(name, this.job.copy());
	}

	/**
	 * Opens a configuration panel for the selected mapping unit
	 *
	 * @param item
	 * 		the selected item
	 *
	 * @return a {@link MaskingToolbar} instance
	 */
	private MaskingToolbar openUnitTab(MaskingItem item) {
		CTabItem unitTab = SwtUtils.newTabItem(tabFolder, 0);
		unitTab.setShowClose(true);
		MaskingToolbar panel = new MaskingToolbar(tabFolder, item, this);
		unitTab.setText("Data Masking Unit #" + (job.getUnits().indexOf(item) + 1));
		unitTab.setControl(panel);
		// Closing the tab removes its entry from unitTabs and refreshes the controls, unless the
		// application is shutting down.
		unitTab.addDisposeListener(event -> {
			if (!AppWindow.current().isShuttingDown()) {
				this.unitTabs.values().remove(panel);
				this.refreshControls();
			}
		});
		// Keyed by unit; opening the same unit again replaces the earlier panel reference without
		// disposing its tab.
		this.unitTabs.put(item, panel);
		return panel;
	}

	/**
	 * Returns the currently selected items in the mapping table
	 *
	 * @return a {@link List} instance
	 */
	final List getSelectedUnits() {
		return ((List<?>) unitTable.getStructuredSelection().toList()).stream().map(MaskingItem.class::cast)
				.collect(Collectors.toList());
	}

	/**
	 * Applies the configuration changes to the table viewer
	 */
	private void refreshUnitTable() {
		if (SwtUtils.isAlive(this.unitTable.getTable())) {
			SwtUtils.runIfAlive(this.unitTable.getTable(), (Runnable) () -> {
				this.unitTable.refresh();
			});
		}
	}

	/**
	 * Adds the listener to the connection and removes it on dispose
	 *
	 * @param connection
	 * 		a {@link Connection2} instance
	 * @param listener
	 * 		a {@link ConnectionListener} instance
	 */
	private void bindListener(Connection2 connection, ConnectionListener listener) {
		if (connection != null) {
			connection.addListener(listener);
			// Each bind adds a separate dispose hook, so the listener is removed when this tab is
			// disposed even if no one removes it earlier.
			this.addDisposeListener(event -> {
				connection.removeListener(listener);
			});
		}
	}

	/**
	 * Clear destination settings
	 */
	private void clearTarget() {
		Connection2 connection = getTargetConnection();
		if (connection != null) {
			connection.removeListener(this.targetListener);
		}
		applyTargetConnection((Connection2) null);
		job.setTargetId(null);
		SwtUtils.runIfAlive(this.targetLabel, () -> targetLabel.setHint(ActionKind.SELECT_TARGET));
		SwtUtils.runIfAlive(this.targetLabel, () -> targetLabel.setHintSource(this.targetHint));
	}

	/**
	 * Clear source settings
	 */
	private void clearSource() {
		Connection2 source = getSourceConnection();
		if (source != null) {
			source.removeListener(this.sourceListener);
		}
		applySourceConnection((Connection2) null);
		job.setSourceId(null);
		SwtUtils.runIfAlive(this.sourceLabel, () -> sourceLabel.setHint(ActionKind.SELECT_SOURCE));
		SwtUtils.runIfAlive(this.sourceLabel, () -> sourceLabel.setHintSource(this.sourceHint));
		// Unit tabs depend on the source connection, so they are closed when it goes away; the
		// target being cleared leaves them open.
		this.closeUnitTabs();
	}

	@Override
	public final ComponentState getState() {
		SavedState savedState = new SavedState();
		String name = this.taskController.getName();
		if (name != null) {
			savedState.put("taskName", name);
		}
		if (this.taskController.getId() != null) {
			savedState.put("taskId", this.taskController.getId());
		}
		savedState.put("job", this.job.toMap());
		if (this.savedJob != null) {
			savedState.put("savedJob", this.savedJob.toMap());
		}
		captureUnitState(savedState);
		captureOpenUnits(savedState);
		// "dataMaskingJobId", like the job map itself, is stored next to "taskId" and "taskName",
		// which the restoring constructor reads.
		savedState.put("dataMaskingJobId", job.getId());
		savedState.put("selectedTabIndex", tabFolder.getSelectionIndex());
		return savedState;
	}

	/**
	 * Stores the index of each unit selected in the unit table
	 *
	 * @param trash
	 * 		a {@link SavedState} instance
	 */
	private void captureUnitState(SavedState trash) {
		ArrayList selectedUnits = new ArrayList<>();
		if (unitTable != null && SwtUtils.isAlive(unitTable.getTable())) {
			for (Object unit : getSelectedUnits()) {
				selectedUnits.add(job.getUnits().indexOf(unit));
			}
		}
		trash.put("selectedUnits", selectedUnits);
	}

	/**
	 * Stores the index of all open unit tabs
	 *
	 * @param trash
	 * 		a {@link SavedState} instance
	 */
	private void captureOpenUnits(SavedState trash) {
		// Stores unit positions, not unit objects, so the restore depends on the unit order in the
		// saved job map matching the order at capture time.
		ArrayList openUnits = new ArrayList<>();
		Arrays.stream(this.tabFolder.getItems()).forEach(item -> {
			MaskingToolbar panel = null;
			// The overview tab's control is not a MaskingToolbar, so its cast fails; the catch
			// logs the error and skips that tab, leaving only unit tabs recorded.
			try {
				panel = (MaskingToolbar) item.getControl();
			} catch (Exception e) {
				Logger.error("Error capturing open configuration", e);
			}
			if (panel != null) {
				int indexOf = this.job.getUnits().indexOf(panel.getUnit());
				// A panel whose unit is no longer in the job gives -1 and is skipped instead of
				// being saved as an invalid index.
				if (indexOf >= 0) {
					openUnits.add(indexOf);
				}
			}
		});
		trash.put("openUnits", openUnits);
	}

	/**
	 * Reopens all units that were previously open
	 *
	 * @param trash
	 * 		a {@link SavedState} instance
	 */
	private void restoreOpenUnits(SavedState trash) {
		// Each stored index is looked up in the current unit list with no range check, so an index
		// past the end of the list throws; a missing "openUnits" entry makes the loop throw on
		// null.
		for (Object openUnit : (List) trash.get("openUnits")) {
			MaskingItem item = (MaskingItem) this.job.getUnits().get((Integer) openUnit);
			this.openUnitTab(item);
		}
		// The saved index counts every tab, overview included, so it only lines up if the unit
		// tabs are reopened first, in their original order.
		Object selectedTab = trash.get("selectedTabIndex");
		// If the state has no saved index, selection falls back to the first tab, which is the
		// overview tab created in buildLayout.
		if (selectedTab instanceof Integer) {
			this.tabFolder.setSelection((Integer) selectedTab);
		} else {
			this.tabFolder.setSelection(0);
		}
	}

}
