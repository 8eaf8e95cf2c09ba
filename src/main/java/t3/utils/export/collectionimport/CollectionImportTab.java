/*
 * Edits and runs one copy of documents from a source collection into a target collection. The user
 * picks both collections, chooses how clashing documents are handled and sets field masking, while
 * a preview table shows up to ten masked source documents. All three creation paths (an existing
 * import job, a blank tab with a preset target, and restored saved state) run the basic
 * constructor and then buildUi. Source and target are filled in from callbacks once their
 * connections are open. Programmatic updates raise suppressChanges so only user edits mark the tab
 * dirty, and saving or running turns the current fields into a CollectionImportOperation through
 * buildImportJob.
 */
package t3.utils.export.collectionimport;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.ActionHolder;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenItemTabs;
import app.eldanex.gui.ActionKind;
import app.eldanex.gui.StyledLabels2;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPipeline;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRuleWrapper;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTransform;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.resolvers.FieldMaskResolver;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.MaskingEditorDialog;
import t3.task.MaskingSupport;
import app.task.ui.AppAction;
import app.task.ui.ConfirmDialogs;
import app.task.ui.ConfirmationType;
import app.task.ui.TaskBuilder;
import app.task.ui.TaskModel;
import app.task.ui.CloseTabPrompt;
import app.task.ui.TaskToolbarBuilder;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.PromptResult;
import app.utils.connman.ExportGuard;
import app.utils.export.DocumentClashMode;
import app.utils.export.ImportJob;
import t3.utils.export.source.ExportContext;
import t3.utils.export.operations.SourceRef;
import t3.utils.export.selection.CollectionLocation;
import t3.utils.export.selection.SelectedCollection;
import t3.utils.export.ui.PreviewTable;
import t3.utils.export.wizard.dialog.CollectionSelectionDialog;
import t3.utils.export.wizard.dialog.SelectionRole;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.icons.IconFactory;
import t3.utils.pipeline.documents.context.JobContext;
import t3.utils.pipeline.documents.runner.ListenerAdapter;
import t3.utils.pipeline.documents.runner.PipelineRunner;
import t3.utils.transfer.data.source.CollectionDataSource;
import t3.utils.query.spec.NamespaceKey;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.WeightedSashForm;
import t3.utils.swt.WidgetType;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.tree.TreeNode;

/**
 * Tab for importing the documents of one collection into another. It lets the user select the source and target
 * collections and the insertion mode, configure data masking and inspect a preview of the output.
 */
public final class CollectionImportTab extends t3.utils.swt.tabs.ConnectionTab implements t3.task.ui.TaskTab, app.utils.ClosableTab, t3.utils.gui.ModelChangeListener, t3.utils.state.StatefulComponent, app.utils.DirtyTracking {
    /**
     * Holds the source and target selectors, the insertion mode, the masking section and the
     * collapsed preview bar. showPreview makes it the sash's only visible child.
     */
    protected Composite topPane;
    /**
     * Vertical sash whose children are topPane and the container built by createPreviewPane;
     * buildUi ends by giving them equal 50/50 weights.
     */
    protected t3.utils.swt.WeightedSashForm splitter;
    /**
     * The collapsed preview bar created inside topPane, not the table pane. showPreview and
     * hidePreview switch its heightHint between SWT.DEFAULT and 0 and toggle its visibility.
     */
    protected Composite outputPreviewPane;
    /**
     * Wraps the tab item; markUnsaved appends '*' to its title through it, and closeTab disposes
     * it.
     */
    private t3.utils.swt.tabs.TabItemWrapper tabWrapper;
    /**
     * Set by markUnsaved only while changes are not suppressed. It is cleared by the constructors
     * and by the onSaved callback, read through whenDirty and handleTaskEvent, and written to and
     * read from saved state.
     */
    private boolean unsavedChanges;

    /**
     * Built in buildUi. Its task name is passed to runImport, and its task id and name are written
     * by saveState.
     */
    private app.task.ui.TaskModel taskInfo;

    /**
     * Stays null until setSource accepts a connection; collectValidationErrors reports it as
     * missing while it is null.
     */
    app.utils.connman.Connection2 sourceConnection;
    String sourceDatabase;
    String sourceCollection;

    /**
     * Stays null until setTarget accepts a connection. buildImportJob and the target wizard then
     * fall back to targetConnectionId.
     */
    app.utils.connman.Connection2 targetConnection;
    String targetDatabase;
    String targetCollection;

    /**
     * Written into TargetOptions by buildImportJob. Constructors must set it before buildUi,
     * because createInsertionModeSection preselects the combo from it.
     */
    app.utils.export.DocumentClashMode insertionMode;
    Combo insertionModeCombo;

    // While true, changes do not mark the tab as unsaved, e.g. while it is being built or restored
    private boolean suppressChanges = true;

    // Source/target selectors
    private app.eldanex.gui.ActionHolder sourceSelector;
    private app.eldanex.gui.ActionHolder targetSelector;

    // Output preview table
    t3.utils.export.ui.PreviewTable previewTable;

    // Label sources of the source and target selectors
    private app.utils.export.LabelSource sourceSelectionHandler;
    private app.utils.export.LabelSource targetSelectionHandler;

    /**
     * Final fields, so listenTarget and unlistenTarget add and remove the very same listener
     * instance. A change reported by the connection only detaches the listener.
     */
    private final app.utils.connman.ConnectionListener targetListener = connection -> CollectionImportTab.this.onTargetConnectionChanged();
    private final app.utils.connman.ConnectionListener sourceListener = connection -> CollectionImportTab.this.onSourceConnectionChanged();

    /**
     * Text starts as a fixed "no masked fields" message; updateMaskedFieldsLabel replaces it with
     * the count only when masking support is available.
     */
    Label maskedFieldsLabel;
    /**
     * Default masking unit with empty source and target names. The job constructor and
     * restoreMaskingUnit replace it, and openMaskingEditor fills in the names before editing.
     */
    eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem maskingUnit =
            eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem.create(new eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob(), "", "");
    /**
     * Stays null until openMaskingEditor opens an editor. Once set, refreshPreview applies its
     * result, or the defaults when it has none.
     */
    private t3.eldanex.gui.datamasking.datamaskinggui.editor.MaskingEditorDialog maskingEditor;
    /**
     * The basic constructor gives an empty job so that id handling and buildTask work on every
     * creation path; the job constructor replaces it.
     */
    private app.utils.export.ImportJob importJob;

    // When restored, we don't have connection UUID until later, need to store it until then
    private UUID targetConnectionId;
    private static final String TAB_NAME = "CollectionImportTab";

    // Instance creation methods

    /**
     * Creates a tab for an existing import job.
     *
     * @param parent enclosing container in SWT app
     * @param tab    enclosing tab in the app's tab control
     * @param task   task the import belongs to, may be {@code null}
     * @param job    import job whose first operation is shown
     * @return a fully-initialized {@code CollectionImportTab}
     */
    public static CollectionImportTab create(final Composite parent, final t3.utils.swt.tabs.DocWriter tab, final t3.task.CollectionImportTask task, final app.utils.export.ImportJob job) {
        // The constructor builds the whole UI first, and initialize() runs only after construction
        // has finished.
        CollectionImportTab out = new CollectionImportTab(parent, tab, task, job);
        out.initialize();
        return out;
    }

    /**
     * The job must hold at least one operation, since get(0) is read. That first operation is cast
     * to CopyOperation here and to CollectionImportOperation further down, so any other type
     * throws ClassCastException.
     */
    private CollectionImportTab(final Composite parent,
                                final t3.utils.swt.tabs.DocWriter tab,
                                final t3.task.CollectionImportTask task,
                                final app.utils.export.ImportJob job) {
        this(parent, tab);

        // Load job, import data from first operation
        this.importJob = job;
        final t3.utils.export.operations.CopyOperation firstOperation = (t3.utils.export.operations.CopyOperation) this.importJob.getOperations().get(0);
        this.insertionMode = firstOperation.getTarget().getInsertionMode();

        final t3.utils.export.operations.TargetOptions items = firstOperation.getTarget();
        this.insertionMode = items.getInsertionMode();
        // The job's masking unit replaces the field default; it is bound to this tab after
        // buildUi.
        this.maskingUnit = items.getMaskingUnit();

        // Must follow the insertionMode assignment, because the insertion mode combo takes its
        // selection from that field while being built.
        this.buildUi(tab, task);
        final t3.utils.export.operations.CollectionImportOperation importOperation = (t3.utils.export.operations.CollectionImportOperation) firstOperation;
        // Each callback receives its opened connection and raises suppressChanges while it applies
        // settings. The preview refresh is queued with asyncExec, so it runs after the source
        // fields have been assigned.
        ensureConnections(importOperation.getSource().getConnectionId(), (Consumer<app.utils.connman.Connection2>) connection -> {
            this.suppressChanges = true;
            final SourceRef ref = importOperation.getSource();
            this.setSource(connection, ref.getDatabase(), ref.getCollection(), false);
            SwtUtils.asyncExec(this::refreshPreview);
            this.updateState();
            this.suppressChanges = false;
        }, importOperation.getTarget().getConnectionId(), (Consumer<app.utils.connman.Connection2>) connection -> {
            this.suppressChanges = true;
            this.setTarget(connection, items.getDatabase(), items.getCollection(), false);
            this.updateState();
            this.suppressChanges = false;
        });

        // Registers the tab as listener of the unit, so that masking edits reach onModelChanged,
        // which refreshes the preview and marks the tab unsaved.
        this.bindMaskingUnit(this.maskingUnit);
        updateMaskedFieldsLabel(this.maskingUnit.getRuleSet());

        // Tab is currently saved; do not mark it dirty
        this.unsavedChanges = false;
        this.suppressChanges = false;
    }

    /**
     * Opens a tab for a saved collection import task (OpenItemTabs): the source, the target and the
     * masking are the task's; their connections are opened if needed.
     */
    public static CollectionImportTab create(final Composite parent, final t3.utils.swt.tabs.DocWriter tab, final t3.task.CollectionImportTask task, final app.utils.connman.Connection2 connection) {
        // The task's settings as an import job: source, target (opened if needed), insertion mode
        // and masking; the connection given is the target's, when it is open.
        return create(parent, tab, task, task.toImportJob());
    }

    /**
     * Opens a tab with no task and, when the arguments allow it, a preselected target collection;
     * the source is left for the user to choose.
     */
    public static CollectionImportTab createForCollection(final Composite parent,
                                                          final t3.utils.swt.tabs.DocWriter tab,
                                                          final app.utils.connman.Connection2 connection,
                                                          final String database,
                                                          final String collection) {
        CollectionImportTab out = new CollectionImportTab(parent, tab, null, connection, database, collection);
        out.initialize();
        return out;
    }

    private CollectionImportTab(final Composite parent,
                                final t3.utils.swt.tabs.DocWriter tab,
                                final t3.task.CollectionImportTask task,
                                final app.utils.connman.Connection2 connection,
                                final String database,
                                final String collection) {
        this(parent, tab);
        // Default mode for a new import. It is set before buildUi because the combo preselects
        // from it.
        this.insertionMode = app.utils.export.DocumentClashMode.OVERWRITE_EXISTING;
        buildUi(tab, task);

        // isNoneBlank rejects null, empty and whitespace-only names. For example, database "sales"
        // with collection " " leaves the target unset and the selector shows "Select target
        // collection".
        if (connection != null && StringUtils.isNoneBlank(database, collection)) {
            this.setTarget(connection, database, collection, false);
        }

        // The default masking unit from the field initializer is bound here, so masking edits in a
        // new tab also mark it unsaved.
        this.bindMaskingUnit(this.maskingUnit);
        this.unsavedChanges = false;
        this.suppressChanges = false;
    }

    /**
     * Shared first step of every constructor. An empty job stands in until a job is loaded, so
     * that setId and setOperations always have a target.
     */
    private CollectionImportTab(final Composite parent, final t3.utils.swt.tabs.DocWriter tab) {
        super(parent, 0, null, null);
        tabWrapper = new t3.utils.swt.tabs.TabItemWrapper(tab);
        this.importJob = new app.utils.export.ImportJob(Collections.emptyList());
    }

    // RESTORING STATE FROM SAVED TABS

    /**
     * Restores a tab from saved state.
     *
     * @param state   saved state of another instance of this class
     * @param context holds the "parent" composite and the "tabItem"
     */
    private CollectionImportTab(final ImportTabState state, final t3.utils.state.ArgumentMap context) {
        // Reuses the preset-target constructor with no connection, database or collection, so only
        // the UI and the default insertion mode are set up here. The task is looked up by both id
        // and name and may be null.
        this((Composite) context.get("parent"), (t3.utils.swt.tabs.DocWriter) context.get("tabItem"), (t3.task.CollectionImportTask) app.task.TaskRegistry.getInstance().find((UUID) state.get("taskId"), (String) state.get("taskName")), null, null, null);
        suppressChanges = true;  // Restoring source and target must not mark the tab dirty
        // A state saved without a job id gets a fresh random UUID, so the restored job always has
        // an id.
        if (state.get("importJobId") != null) importJob.setId((UUID) state.get("importJobId")); else importJob.setId(UUID.randomUUID());
        restoreTabState();
        restoreUnsavedFlag(state);
        restoreMaskingUnit(state);

        // Register the tabItem with the Open Tabs handler
        final app.task.Task task = app.task.TaskRegistry.getInstance().find((UUID) state.get("taskId"), (String) state.get("taskName"));
        if (task != null) {
            OpenItemTabs.getInstance().register(this, task.getId());
        }

        // The id is saved as a string. UUID.fromString throws IllegalArgumentException on
        // malformed text, and a missing key leaves the target unset.
        final String targetConnUuStr = (String) state.get("target.connectionId");
        if (targetConnUuStr != null) {
            targetConnectionId = UUID.fromString(targetConnUuStr);
            // The target is set only when both names were saved; saveTarget always writes both or
            // neither.
            ensureTargetConnection(targetConnectionId,
                    (Consumer<app.utils.connman.Connection2>) connection -> {
                        CollectionImportTab.this.suppressChanges = true;
                        if (state.get("targetDatabase") != null && state.get("targetCollection") != null) {
                            CollectionImportTab.this.setTarget(connection, (String) state.get("targetDatabase"), (String) state.get("targetCollection"), false);
                        }
                        CollectionImportTab.this.suppressChanges = false;
                    });
        }

        final String sourceConnUuStr = (String) state.get("source.connectionId");
        if (sourceConnUuStr != null) {
            // Mirrors the target restore, except that the preview is refreshed only when a source
            // was actually set.
            ensureSourceConnection(
                    UUID.fromString(sourceConnUuStr),
                    (Consumer<app.utils.connman.Connection2>) connection -> {
                        CollectionImportTab.this.suppressChanges = true;
                        if (state.get("sourceDatabase") != null && state.get("sourceCollection") != null) {
                            CollectionImportTab.this.setSource(connection, (String) state.get("sourceDatabase"), (String) state.get("sourceCollection"), false);
                            SwtUtils.asyncExec(CollectionImportTab.this::refreshPreview);
                        }
                        CollectionImportTab.this.suppressChanges = false;
                    });
        }
        suppressChanges = false;
    }

    // ACCESSORS

    @Override
    public boolean isReadOnly() {
        // Always false: this tab can always be edited.
        return false;
    }

    @Override
    public void markDirty() {
        // Delegates to markUnsaved, so the suppression rule applies here too.
        markUnsaved();
    }

    /**
     * Marks the tab as having unsaved changes and appends an asterisk to the tab title. Does nothing while changes
     * are suppressed or once the tab item is disposed.
     */
    final void markUnsaved() {
        // The asterisk is added only on the first change. Later calls skip it because
        // unsavedChanges is already true, so "Import" becomes "Import*" and never "Import**".
        final DocWriter tab = tabWrapper.getTabItem();
        if (!SwtUtils.isDisposed(tab) && !suppressChanges) {
            if (!unsavedChanges) {
                unsavedChanges = true;
                tab.setText(tab.getText() + '*');
            }
            // These refreshes are queued on every unsuppressed change, even when the tab was
            // already dirty, so each user edit updates the state, the preview and the masked-field
            // count.
            SwtUtils.asyncExec(this::updateState);
            SwtUtils.asyncExec(this::refreshPreview);
            SwtUtils.asyncExecIfAlive(maskedFieldsLabel, () -> CollectionImportTab.this.updateMaskedFieldsLabel(maskingUnit.getRuleSet()));
        }
    }

    /**
     * Stores the current operation in the import job and creates a task from it.
     *
     * @param taskName display name of created task model
     * @param newTask  whether the task is saved as a new one
     * @return freestanding task model for execution
     */
    private t3.task.CollectionImportTask buildTask(final String taskName, final boolean newTask) {
        // Save currently-configured operation to the import job
        importJob.setOperations(Collections.singletonList(buildImportJob()));
        // A task saved as new gets a fresh job id; otherwise the existing id is kept.
        if (newTask) {
            importJob.regenerateId();
        }

        // The task is built from the job's config, taken after the operation list has been
        // replaced with the current settings.
        return new t3.task.CollectionImportTask(taskName, importJob.toTaskConfig());
    }

    /**
     * Builds the import operation from the current UI settings.
     *
     * @return a freestanding CopyOperation that can run imports without the tab
     */
    final t3.utils.export.operations.CopyOperation buildImportJob() {
        // Falls back to the stored id when the target connection has not been opened yet, as on a
        // restored tab, so the saved task still names its target.
        final UUID targetId = (targetConnection == null) ? targetConnectionId : targetConnection.getId();
        final t3.utils.export.operations.TargetOptions targetOptions = new t3.utils.export.operations.TargetOptions(
                targetId,
                targetDatabase,
                targetCollection,
                this.insertionMode)
                .withMaskingUnit(this.maskingUnit);

        // The source id is null when no source connection is set; collectValidationErrors reports
        // that case before save or run.
        final SourceRef sourceRef = SourceRef.of(
                sourceConnection != null ? sourceConnection.getId() : null,
                sourceDatabase,
                sourceCollection);

        // The only operation type this tab produces. It carries the insertion mode and masking
        // unit inside the target options, along with the source reference.
        return new t3.utils.export.operations.CollectionImportOperation(
                targetOptions,
                sourceRef);
    }

    /**
     * Validates source/target connections, databases, and collections.
     *
     * @return a list of readable error messages
     */
    private List collectValidationErrors() {
        // Connection and collection checks run independently for each side. For example, a source
        // connection that has been deleted from the registry plus an empty target collection
        // yields two messages. An empty list is what the TaskBuilder validator treats as no
        // errors.
        final List out = new ArrayList<>();

        if (sourceConnection == null) {
            out.add("No source connection selected");
        } else if (app.utils.connman.ConnectionRegistry.getInstance().find(sourceConnection.getId()) == null) {
            out.add("The source connection set for this Import operation is no longer saved in the Connection Manager. " +
                    "Please select a valid MongoDB source connection.");
        }

        // isNullOrEmpty catches both null and "". A database name made only of spaces passes this
        // check.
        if (Strings.isNullOrEmpty(sourceDatabase) || Strings.isNullOrEmpty(sourceCollection)) {
            out.add("No source collection selected");
        }

        if (targetConnection == null) {
            out.add("No target connection selected");
        } else if (app.utils.connman.ConnectionRegistry.getInstance().find(targetConnection.getId()) == null) {
            out.add("The target connection set for this Import operation is no longer saved in the Connection Manager. " +
                    "Please select a valid MongoDB target connection.");
        }

        if (Strings.isNullOrEmpty(targetDatabase) || Strings.isNullOrEmpty(targetCollection)) {
            out.add("No target collection selected");
        }

        return out;
    }

    // UI BEGINS HERE
    private void buildUi(final t3.utils.swt.tabs.DocWriter tab, final t3.task.CollectionImportTask task) {
        setLayout(GridLayoutBuilder.compact().build());
        setLayoutData(GridDataBuilder.filled().grab(true, true).build());

        // A tab without a task passes null id, name and type to the TaskBuilder.
        final UUID taskId = task != null ? task.getId() : null;
        final String taskName = task != null ? task.getName() : null;
        final UUID taskType = task != null ? task.getParentId() : null;

        // Connects the task toolbar to this tab. The validator runs collectValidationErrors, the
        // taskFactory runs buildTask, and whenDirty reports unsavedChanges.
        taskInfo = new TaskBuilder()
                .taskId(taskId)
                .taskName(taskName)
                .taskTypeId(taskType)
                .action(AppAction.COLLECTION_IMPORT)
                .validator(this::collectValidationErrors)
                .shell(getShell()) // open error-reporting dialog
                .taskFactory((name, newTask) -> buildTask((String) name, (Boolean) newTask))
                .onSaved((Consumer<app.task.Task>) task2 -> {
                    // Setting the task name as the title also drops the '*' that markUnsaved
                    // appended.
                    if (!tab.isDisposed()) {
                        tab.setText(task2.getName());
                    }
                    // Reset unsaved flag
                    unsavedChanges = false;
                    // Update openTabs list
                    OpenItemTabs.getInstance().register(this, task2.getId());
                    updateState();
                })
                .onRun(() -> {
                    // The user must confirm first, and then the feature flag must be enabled;
                    // either one can cancel the run.
                    if (!ConfirmDialogs.confirmImport(getShell(), 1, ConfirmationType.JOB_EXECUTION)) {
                        return;
                    }

                    final boolean validSource = (sourceConnection != null) && sourceConnection.isConnected();
                    final boolean validTarget = (targetConnection != null) && targetConnection.isConnected();

                    if (!FeatureFlags2.checkEnabled(getShell(), Feature.IMPORT_FROM_ANOTHER_COLLECTION)) {
                        return;
                    }

                    // If either side is not connected, ensureConnections opens both. The import
                    // starts only from the target callback, after the target has been re-applied.
                    if (!validSource || !validTarget) {
                        // Open source and target connections first, then run the import
                        ensureConnections(getSourceConnectionId(),
                                connection -> {
                                    this.suppressChanges = true;
                                    this.setSource(connection, sourceDatabase, sourceCollection, false);
                                    SwtUtils.asyncExec(this::refreshPreview);
                                    this.updateState();
                                    this.suppressChanges = false;
                                },
                                getTargetConnectionId(),
                                connection -> {
                                    this.suppressChanges = true;
                                    // The target database and collection are taken from the
                                    // tab's current fields.
                                    this.setTarget(connection, targetDatabase, targetCollection, false);
                                    this.updateState();
                                    this.suppressChanges = false;
                                    // Runs after setTarget, so buildTask reads the refreshed
                                    // target connection.
                                    runImport(taskInfo.getTaskName());
                                });
                    } else {
                        this.runImport(taskInfo.getTaskName());
                    }
                })
                .whenDirty(() -> unsavedChanges)
                .onClose(forced -> closeTab((Boolean) forced))
                .tabItem(tabWrapper)
                .build();

        // Task toolbar
        final Composite taskContainer = new Composite(this, SWT.NONE);
        taskContainer.setLayoutData(GridDataBuilder.filled().grab(true, false).build());
        taskContainer.setLayout(GridLayoutBuilder.standard().margins(8, 5).build());
        // The toolbar's actions reach this tab only through taskInfo.
        new TaskToolbarBuilder().defaults().create(taskContainer, 0, taskInfo);

        SwtUtils.addSeparator(this);

        splitter = new WeightedSashForm(this, SWT.VERTICAL);
        splitter.setLayoutData(GridDataBuilder.filled().grab(true, true).build());

        // Top pane
        topPane = new Composite(splitter, SWT.NONE);
        topPane.setLayout(GridLayoutBuilder.compact().build());

        // Source and target selectors
        final Composite headerContainer = new Composite(topPane, SWT.NONE);
        headerContainer.setLayout(GridLayoutBuilder.standard().numColumns(2).equalWidth(true).margins(8, 8).build());
        headerContainer.setLayoutData(GridDataBuilder.filled().grab(true, false).build());

        createSourceSelector(headerContainer);
        createTargetSelector(headerContainer);
        SwtUtils.addSeparator(topPane);
        createInsertionModeSection(topPane);
        SwtUtils.addSeparator(topPane);
        createMaskingSection(topPane);

        // Lower section -- Preview pane
        createPreviewPane(splitter);
        // The collapsed bar lives in topPane rather than in the sash, so it sits under the masking
        // section.
        createCollapsedPreviewBar(topPane);

        // Leaves both sash children visible and the collapsed bar hidden at start.
        hidePreview();

        splitter.setWeights(new int[]{50, 50});
    }

    private void runImport(final String taskName) {
        // Builds the task from the current settings without a new id, then converts it back to a
        // runnable ImportJob.
        final ImportJob task = buildTask(taskName, false).toImportJob();

        // Masking support checks the job's operations with the shell at hand, before the job is
        // started.
        MaskingSupport.checkOperations(getShell(), task.getOperations());

        // Start it automatically
        AppWindow.getInstance().runJob(task, false);
    }

    private void createMaskingSection(final Composite topPane) {
        final Composite cont = new Composite(topPane, SWT.NONE);
        cont.setLayout(GridLayoutBuilder.row().margins(8, 8).build());
        cont.setLayoutData(GridDataBuilder.filled().grab(true, true).build());

        final Label maskingTitle = new Label(cont, SWT.NONE);
        maskingTitle.setLayoutData(GridDataBuilder.filled().grab(false, false).build());
        maskingTitle.setText("Data masking");
        maskingTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        final Composite maskingLabelContainer = new Composite(cont, SWT.NONE);
        maskingLabelContainer.setLayout(GridLayoutBuilder.row().margins(0, 0).build());
        maskingLabelContainer.setLayoutData(GridDataBuilder.plain().grab(true, false).build());

        maskedFieldsLabel = new Label(maskingLabelContainer, SWT.NONE);
        maskedFieldsLabel.setLayoutData(GridDataBuilder.filled().grab(true, false).build());
        maskedFieldsLabel.setText("There are currently no masked fields");

        // Toolbar that holds the masking editor button next to the masked-field count.
        final ToolBar toolbar = (ToolBar) WidgetType.FLAT_TOOLBAR.create(maskingLabelContainer);
        toolbar.setLayout(GridLayoutBuilder.standard().margins(0, 0).spacing(10, 5).build());
        toolbar.setLayoutData(GridDataBuilder.filled().grab(true, false).build());

        final ToolItem mi = new InfoBarBase(this, toolbar, SWT.PUSH, cont);
        mi.setImage(IconFactory.get(IconName.DataMasking));
        mi.setText("Open field masking editor");
        mi.addSelectionListener(new DataMaskingListener(CollectionImportTab.this));
        mi.setEnabled(true);
    }

    /**
     * Opens the data masking editor for the current masking unit.
     */
    final void openMaskingEditor() {
        // Without a unit there is nothing to edit, so only a warning is logged.
        if (maskingUnit == null) {
            Logger.warn("data masking unit is null");
            return;
        }
        if (maskingUnit.getRuleSet() == null) {
            refreshPreview();
        }
        // The unit names the import's source and target, and its rule tree lists the source's
        // fields, read from a sample of the source before the editor opens.
        if (sourceConnection != null && sourceDatabase != null && sourceCollection != null) {
            // An unset target is passed as empty strings, so the config never receives null names.
            maskingUnit.getConfig().setSource(sourceDatabase, sourceCollection);
            maskingUnit.getConfig().setTarget(targetDatabase == null ? "" : targetDatabase, targetCollection == null ? "" : targetCollection);
            // A unit without rules, or without known field paths, first loads a sample of the
            // source. The callback binds a rule wrapper built from that session and opens the
            // editor on the UI thread, but only while the tab is alive. The return stops the
            // editor from also opening below.
            if (maskingUnit.getRuleSet() == null || maskingUnit.getRuleSet().getFieldPaths().isEmpty()) {
                t3.task.TaskRunner.loadItem(this, sourceConnection, sourceDatabase, sourceCollection, (session, sample) ->
                        SwtUtils.asyncExecIfAlive(this, () -> {
                            maskingUnit.bind(new MaskingRuleWrapper(session));
                            maskingEditor = new MaskingEditorDialog(getShell(), maskingUnit);
                            maskingEditor.open();
                        }));
                return;
            }
        }
        // Reached when rules with field paths already exist or when the source is not fully
        // chosen; the editor then opens on the current unit as it is.
        maskingEditor = new MaskingEditorDialog(getShell(), maskingUnit);
        maskingEditor.open();
    }

    /**
     * Shows the number of masked fields, if data masking is available.
     */
    private void updateMaskedFieldsLabel(final eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRuleWrapper unterliebling) {
        // Without masking support the label keeps its initial text. A null rule set counts as 0
        // masked fields.
        if (MaskingSupport.isAvailable()) {
            final int origCount = (unterliebling == null) ? 0 : unterliebling.getMaskedFieldCount();
            MaskingSupport.showMaskedFieldCount(maskedFieldsLabel, origCount);
        }
    }

    protected void showPreview() {
        // Only topPane stays visible in the sash, and the collapsed bar inside it is shown.
        splitter.setMaximizedControl(topPane);
        ((GridData) outputPreviewPane.getLayoutData()).heightHint = SWT.DEFAULT;
        outputPreviewPane.setVisible(true);
        // Lays out all descendants, so the changed height hint and visibility take effect at once.
        layout(true, true);
    }

    protected void hidePreview() {
        splitter.setMaximizedControl(null);
        ((GridData) outputPreviewPane.getLayoutData()).heightHint = 0;
        outputPreviewPane.setVisible(false);
        layout(true, true);
    }

    /**
     * The bar composite, its title bar and its label each get their own mouse listener, so clicks
     * anywhere on the bar are handled; the collapse button has a selection listener.
     */
    private void createCollapsedPreviewBar(final Composite parent) {
        outputPreviewPane = new Composite(parent, SWT.NONE);
        outputPreviewPane.setLayout(GridLayoutBuilder.compact().extendedMargins(8, 8, 0, 8).build());
        outputPreviewPane.setLayoutData(GridDataBuilder.plain().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        outputPreviewPane.addMouseListener(new DoubleClickListener(CollectionImportTab.this));
        final Composite outputPaneTitleBar = new Composite(outputPreviewPane, SWT.BORDER);
        outputPaneTitleBar.setLayout(GridLayoutBuilder.compact().numColumns(2).build());
        outputPaneTitleBar.setLayoutData(GridDataBuilder.plain().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        outputPaneTitleBar.addMouseListener(new PreviewBarClickListener(CollectionImportTab.this));

        final Label outputPreviewLabel = new Label(outputPaneTitleBar, SWT.NONE);
        outputPreviewLabel.setText("Output preview");
        outputPreviewLabel.setLayoutData(GridDataBuilder.plain().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        outputPreviewLabel.addMouseListener(new HyClosure0(CollectionImportTab.this));

        final ToolBar controls = (ToolBar) WidgetType.TITLE_TOOLBAR.create(outputPaneTitleBar);
        final ToolItem collapse = new ToolItem(controls, SWT.PUSH);
        collapse.setImage(IconFactory.get(IconName.CollapseUp));
        collapse.addSelectionListener(new PreviewBarButtonListener(CollectionImportTab.this));
    }

    private void createPreviewPane(final Composite parent) {
        final Composite cont = new Composite(parent, SWT.NONE);
        cont.setLayout(GridLayoutBuilder.compact().extendedMargins(8, 8, 0, 8).build());
        cont.setLayoutData(GridDataBuilder.plain().grab(true, true).align(SWT.FILL, SWT.FILL).build());

        // Bordered frame that holds the title bar and, below it, the table container.
        final Composite outputPreviewPaneCont = new Composite(cont, SWT.BORDER);
        outputPreviewPaneCont.setLayoutData(GridDataBuilder.filled().grab(true, true).build());
        outputPreviewPaneCont.setLayout(GridLayoutBuilder.compact().build());

        final Composite outputPaneTitleBar = new Composite(outputPreviewPaneCont, SWT.NONE);
        outputPaneTitleBar.setLayout(GridLayoutBuilder.compact().numColumns(2).extendedMargins(0, 0, 0, 1).build());
        outputPaneTitleBar.setLayoutData(GridDataBuilder.plain().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        outputPaneTitleBar.addMouseListener(new PreviewTitleClickListener(CollectionImportTab.this));
        // The title bar draws a single border edge with its paint listener, which separates it
        // from the table.
        outputPaneTitleBar.addPaintListener(e -> SwtUtils.drawBorders(e.gc, outputPaneTitleBar, false, true, false, false));

        final Label outputPreviewLabel = new Label(outputPaneTitleBar, SWT.NONE);
        outputPreviewLabel.setText("Output preview");
        outputPreviewLabel.setLayoutData(GridDataBuilder.plain().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        outputPreviewLabel.addMouseListener(new SourceDoubleClickListener(CollectionImportTab.this));

        final ToolBar controls = (ToolBar) WidgetType.TITLE_TOOLBAR.create(outputPaneTitleBar);
        final ToolItem expand = new ToolItem(controls, SWT.PUSH);
        expand.setImage(IconFactory.get(IconName.ExpandDown));
        expand.addSelectionListener(new PreviewTitleButtonListener(CollectionImportTab.this));

        final Composite tableContainer = new Composite(outputPreviewPaneCont, SWT.NONE);
        tableContainer.setLayout(GridLayoutBuilder.standard().build());
        tableContainer.setLayoutData(GridDataBuilder.filled().grab(true, true).build());

        // The preview output lands here; refreshPreview clears it or sets it to loading.
        previewTable = new PreviewTable(tableContainer, SWT.NONE);
        previewTable.setLayoutData(GridDataBuilder.filled().grab(true, true).build());
    }

    /**
     * Updates the preview table with up to 10 documents of the source collection, masked with the current masking
     * rules.
     */
    private void refreshPreview() {
        // With no source connection the table is simply emptied and nothing runs.
        if (this.sourceConnection == null) {
            previewTable.clear();
            return;
        }

        // The namespace key is limited to 10 documents, which caps the preview at ten rows.
        final CollectionDataSource src = new CollectionDataSource(
                this.sourceConnection,
                NamespaceKey.of(
                        this.sourceDatabase,
                        this.sourceCollection)
                        .limit(10),
                true,
                true);
        final JobContext ctx = new JobContext();
        // Masking rules feed the pipeline only when masking support is available and a rule set
        // exists; otherwise the pipeline is built from an empty list.
        final MaskingRuleWrapper unterliebling = this.maskingUnit.getRuleSet();
        java.util.List documentSample = new ArrayList<>();
        if (MaskingSupport.isAvailable() && unterliebling != null) {
            documentSample = new ArrayList<>(unterliebling.getRules().entrySet());
        }
        final MaskingPipeline datamasker = MaskingPipeline.create(ctx,
                documentSample,
                new FieldMaskResolver());
        // An opened editor contributes its result when it has one; otherwise, and before any
        // editor exists, the pipeline falls back to its defaults.
        if (this.maskingEditor != null) {
            maskingEditor.getResult().ifPresentOrElse(
                    datamasker::apply,
                    datamasker::applyDefaults);
        } else {
            datamasker.applyDefaults();
        }
        final MaskingTransform m = datamasker.build();
        // Streams the sampled documents through the masking transform. The listener is built from
        // this tab and the same job context, and the table is marked as loading just before.
        final PipelineRunner importRunner = new PipelineRunner(src, m);

        importRunner.addListener(new ListenerAdapter(new RunnableAction(this, ctx)));
        previewTable.setLoading(true);

        // runAsync runs the runner on the common pool, off the UI thread. A refresh started during
        // suppression keeps suppressChanges raised for the run and lowers it afterwards.
        if (this.suppressChanges) {
            CompletableFuture.runAsync(() -> {
                CollectionImportTab.this.suppressChanges = true;
                importRunner.run();
                CollectionImportTab.this.suppressChanges = false;
            });
        } else {
            CompletableFuture.runAsync(importRunner);
        }
    }

    private void createInsertionModeSection(final Composite top) {
        final Composite cont = new Composite(top, SWT.NONE);
        cont.setLayout(GridLayoutBuilder.row().margins(8, 8).spacing(0, 5).build());
        cont.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        final Label insertionModeLabel = new Label(cont, SWT.NONE);
        insertionModeLabel.setLayoutData(GridDataBuilder.filled().grab(true, false).build());
        insertionModeLabel.setText("Insertion mode");
        insertionModeLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        insertionModeCombo = (Combo) WidgetType.READ_ONLY_COMBO.create(cont);
        // One item per DocumentClashMode value, in enum order, each shown by its long description.
        insertionModeCombo.setItems(EnumSet.allOf(DocumentClashMode.class)
                .stream()
                .map(DocumentClashMode::toLongDescription)
                .toArray(String[]::new));
        insertionModeCombo.setLayoutData(GridDataBuilder.plain().build());
        // If no item text equals insertionMode.toString(), indexOf returns -1. Combo.select
        // ignores that index, leaving nothing selected.
        insertionModeCombo.select(insertionModeCombo.indexOf(insertionMode.toString()));
        insertionModeCombo.addSelectionListener(new InsertionModeListener(CollectionImportTab.this));
        setWidgetName(insertionModeCombo, "comboMode");
    }

    private void createSourceSelector(final Composite sourceView) {
        final Composite header = new Composite(sourceView, SWT.NONE);
        header.setLayout(GridLayoutBuilder.standard().build());
        header.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        final Label currentlySelectedItem = new Label(header, SWT.NONE);
        currentlySelectedItem.setLayoutData(GridDataBuilder.filled().grab(true, false).build());
        currentlySelectedItem.setText("Source collection");
        currentlySelectedItem.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        sourceSelectionHandler = new SourceInfoProvider(CollectionImportTab.this);

        // Starts as "change" only when a source connection is set and still registered. The label
        // supplier, the wizard action and the drop handler follow in that order.
        this.sourceSelector = new ActionHolder(header,
                (sourceConnection != null && app.utils.connman.ConnectionRegistry.getInstance().find(sourceConnection.getId()) != null) ? ActionKind.CHANGE_SOURCE : ActionKind.SELECT_SOURCE,
                () -> {
                    // Until the connection, database and collection are all set, the label asks
                    // the user to pick one.
                    if (CollectionImportTab.this.sourceConnection == null || CollectionImportTab.this.sourceDatabase == null || CollectionImportTab.this.sourceCollection == null) {
                        return new StyledString("Select source collection");
                    }

                    // Building a full label also switches the link to the change action.
                    CollectionImportTab.this.sourceSelector.setAction(ActionKind.CHANGE_SOURCE);

                    // Label format: connection display name > database > collection.
                    final StyledString out = new StyledString(CollectionImportTab.this.sourceConnection.getSettings().getDisplayName());
                    out.append(" > ");
                    out.append(StyledLabels2.styledForNullable(CollectionImportTab.this.sourceConnection, CollectionImportTab.this.sourceDatabase));
                    out.append(" > ");
                    out.append(StyledLabels2.styledPairNullable(CollectionImportTab.this.sourceConnection, CollectionImportTab.this.sourceDatabase, CollectionImportTab.this.sourceCollection));

                    return out;
                },
                () -> {
                    // Open the wizard
                    final CollectionSelectionDialog wizard = new CollectionSelectionDialog(
                            getShell(),
                            new ExportContext(
                                    sourceConnection == null ? null : sourceConnection.getId(),
                                    sourceDatabase,
                                    sourceCollection),
                            new CollectionLocation(
                                    sourceConnection == null ? null : sourceConnection.getId(),
                                    sourceDatabase,
                                    sourceCollection),
                            SelectionRole.SOURCE
                    );
                    wizard.setDialogTitle("Import source");
                    // A cancelled wizard leaves the source unchanged.
                    if (wizard.open() != Window.OK) {
                        return;
                    }

                    // Write the selected data back to the object, repaint
                    final SelectedCollection ref = wizard.getSelection();
                    // The chosen id is resolved through the connection manager; setSourceAndMark
                    // marks the tab unsaved and resets the masking unit.
                    CollectionImportTab.this.setSourceAndMark(
                            app.eldanex.gui.AppWindow.getInstance().getConnectionManager().getConnection(ref.getConnectionId(), false),
                            ref.getDatabase(),
                            ref.getCollection());
                },
                list -> {
                    // Only a single selected node is accepted
                    if (list.size() != 1) {
                        return;
                    }
                    final TreeNode selectedItem = (TreeNode) list.get(0);
                    // Only a collection node can be a source; any other node type shows an error
                    // and changes nothing.
                    if (selectedItem instanceof t3.utils.tree.CollectionRef) {
                        final t3.utils.tree.CollectionRef col = (t3.utils.tree.CollectionRef) selectedItem;
                        CollectionImportTab.this.setSourceAndMark(col.getConnection(), col.getDatabaseName(), selectedItem.getName());
                    } else {
                        MessageBoxes.showError(CollectionImportTab.this.getShell(), "Invalid Import Source", "Selected source must be a collection node");
                    }
                });
        // The selector takes its column's width, not its label's, so a long label is cut and the link stays in view.
        sourceSelector.setLayoutData(GridDataBuilder.filled().grab(true, false).hint(0, SWT.DEFAULT).build());
        // The label source is attached on a later UI cycle, and only if the selector has not been
        // disposed by then.
        SwtUtils.asyncExecIfAlive(sourceSelector, () -> CollectionImportTab.this.sourceSelector.setLabelSource(sourceSelectionHandler));
    }

    private void createTargetSelector(final Composite targetView) {
        final Composite header = new Composite(targetView, SWT.NONE);
        header.setLayout(GridLayoutBuilder.standard().build());
        header.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        final Label currentlySelectedItem = new Label(header, SWT.NONE);
        currentlySelectedItem.setLayoutData(GridDataBuilder.filled().grab(true, false).build());
        currentlySelectedItem.setText("Target collection");
        currentlySelectedItem.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        targetSelectionHandler = new TargetInfoProvider(CollectionImportTab.this);

        // Same structure as the source selector, but the initial action depends on the target
        // connection.
        this.targetSelector = new ActionHolder(header,
                (this.targetConnection != null && app.utils.connman.ConnectionRegistry.getInstance().find(targetConnection.getId()) != null) ? ActionKind.CHANGE_TARGET : ActionKind.SELECT_TARGET,
                () -> {
                    if (CollectionImportTab.this.targetConnection == null || CollectionImportTab.this.targetDatabase == null || CollectionImportTab.this.targetCollection == null) {
                        return new StyledString("Select target collection");
                    }

                    CollectionImportTab.this.targetSelector.setAction(ActionKind.CHANGE_TARGET);

                    final StyledString out = new StyledString(CollectionImportTab.this.targetConnection.getSettings().getDisplayName());
                    out.append(" > ");
                    out.append(StyledLabels2.styledForNullable(CollectionImportTab.this.targetConnection, CollectionImportTab.this.targetDatabase));
                    out.append(" > ");
                    out.append(StyledLabels2.styledPairNullable(CollectionImportTab.this.targetConnection, CollectionImportTab.this.targetDatabase, CollectionImportTab.this.targetCollection));

                    return out;
                },
                () -> {
                    // Open the wizard for the target
                    final CollectionSelectionDialog wizard = new CollectionSelectionDialog(
                            getShell(),
                            new ExportContext(
                                    sourceConnection == null ? null : sourceConnection.getId(),
                                    sourceDatabase,
                                    sourceCollection),
                            new CollectionLocation(
                                    targetConnection == null ? targetConnectionId : targetConnection.getId(),
                                    targetDatabase,
                                    targetCollection),
                            SelectionRole.TARGET
                    );
                    wizard.setDialogTitle("Import target");
                    if (wizard.open() != Window.OK) {
                        return;
                    }

                    // Write the selected data back to the object, repaint
                    final SelectedCollection ref = wizard.getSelection();

                    // setTargetAndMark marks the tab unsaved but leaves the masking unit alone.
                    CollectionImportTab.this.setTargetAndMark(
                            app.eldanex.gui.AppWindow.getInstance().getConnectionManager().getConnection(ref.getConnectionId(), false),
                            ref.getDatabase(),
                            ref.getCollection());
                },
                list -> {
                    // Only a single selected node is accepted
                    if (list.size() != 1) {
                        return;
                    }
                    final TreeNode selectedItem = (TreeNode) list.get(0);
                    // Only a collection node can be a target; any other node type shows an error.
                    if (selectedItem instanceof t3.utils.tree.CollectionRef) {
                        final t3.utils.tree.CollectionRef col = (t3.utils.tree.CollectionRef) selectedItem;
                        CollectionImportTab.this.setTargetAndMark(col.getConnection(), col.getDatabaseName(), selectedItem.getName());
                    } else {
                        MessageBoxes.showError(CollectionImportTab.this.getShell(), "Invalid Import Target", "Selected target must be a collection node");
                    }
                });

        // Same zero width hint as the source selector, so both columns keep equal widths.
        targetSelector.setLayoutData(GridDataBuilder.filled().grab(true, false).hint(0, SWT.DEFAULT).build());
        SwtUtils.asyncExecIfAlive(targetSelector, () -> CollectionImportTab.this.targetSelector.setLabelSource(targetSelectionHandler));
    }

    /**
     * A source equal to the current target (same connection, database and collection) is refused
     * with an error, and nothing changes.
     */
    private void setSource(final app.utils.connman.Connection2 conn, final String database, final String collection, final boolean markDirty) {
        if (conn != null && conn.equals(this.targetConnection) &&
                database != null && database.equals(this.targetDatabase) &&
                collection.equals(this.targetCollection)) {
            MessageBoxes.showError(
                    getShell(),
                    "Invalid import source",
                    "The source of a collection import cannot be the same as the target."
                    );
            return;
        }

        // A connection whose settings forbid copying is refused, and a notice is shown.
        if (!ExportGuard.canCopy(conn.getSettings())) {
            ExportGuard.showExportDisabled(getShell());
            return;
        }
        // Stop listening to the old connection and listen to the new one
        unlistenSource();
        attachSourceConnection(conn);
        this.sourceConnection = conn;
        this.sourceDatabase = database;
        this.sourceCollection = collection;
        listenSource();

        // The selector label and action are refreshed on a later UI cycle, and only if the
        // selector is still alive.
        SwtUtils.asyncExecIfAlive(sourceSelector, () -> {
            CollectionImportTab.this.sourceSelector.setLabelSource(sourceSelectionHandler);
            if (conn != null && database != null && collection != null) {
                CollectionImportTab.this.sourceSelector.setAction(ActionKind.CHANGE_SOURCE);
            } else {
                CollectionImportTab.this.sourceSelector.setAction(ActionKind.SELECT_SOURCE);
            }
        });

        // Only user choices mark the tab and reset the masking unit. The preview refresh queued by
        // markUnsaved runs after the reset, so it already uses the cleared unit.
        if (markDirty) {
            markUnsaved();
            this.maskingUnit.reset();
        }

        updateState();
    }

    private void setSourceAndMark(final app.utils.connman.Connection2 conn, final String database, final String collection) {
        setSource(conn, database, collection, true);
    }

    private void setTarget(final app.utils.connman.Connection2 conn, final String targetDatabase, final String targetCollection, final boolean markUnsaved) {
        // A target equal to the current source is refused, mirroring the check in setSource.
        if (conn != null && conn.equals(this.sourceConnection) &&
                targetDatabase.equals(this.sourceDatabase) &&
                targetCollection.equals(this.sourceCollection)) {
            MessageBoxes.showError(
                    getShell(),
                    "Invalid import target",
                    "The target of a collection import cannot be the same as the source."
            );
            return;
        }

        // A read-only connection cannot receive documents, so the lock notice is shown and the
        // target stays unchanged.
        if (null != conn && conn.getSettings().isReadOnly()) {
            ExportGuard.showReadOnlyLock(getShell(), "Collection Import");
            return;
        }

        // Same order as in setSource: detach from the old connection, assign the new fields, then
        // attach to the new connection.
        unlistenTarget();
        attachTargetConnection(conn);
        this.targetConnection = conn;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        listenTarget();

        if (markUnsaved) {
            markUnsaved();
        }

        // The selector refresh and updateState run together on a later UI cycle, after the fields
        // have been assigned.
        SwtUtils.asyncExec(() -> {
            CollectionImportTab.this.targetSelector.setLabelSource(targetSelectionHandler);
            if (conn != null && targetDatabase != null && targetCollection != null) {
                CollectionImportTab.this.targetSelector.setAction(ActionKind.CHANGE_TARGET);
            } else {
                CollectionImportTab.this.targetSelector.setAction(ActionKind.SELECT_TARGET);
            }
            CollectionImportTab.this.updateState();
        });
    }

    private void setTargetAndMark(final app.utils.connman.Connection2 conn, final String targetDatabase, final String targetCollection) {
        setTarget(conn, targetDatabase, targetCollection, true);
    }

    /**
     * Stops listening to the target connection once it reports a change, unless the tab is disposed.
     */
    private void onTargetConnectionChanged() {
        // After disposal there is nothing left to update; otherwise the change only detaches the
        // listener from the target connection.
        if (isDisposed()) {
            return;
        }
        unlistenTarget();
    }

    private void onSourceConnectionChanged() {
        if (isDisposed()) {
            return;
        }
        unlistenSource();
    }

    /**
     * Adds the final listener to the current target connection; with no connection nothing is
     * attached.
     */
    private void listenTarget() {
        if (targetConnection != null && targetListener != null) {
            targetConnection.addListener(targetListener);
        }
    }

    private void listenSource() {
        if (sourceConnection != null && sourceListener != null) {
            sourceConnection.addListener(sourceListener);
        }
    }

    private void unlistenTarget() {
        if (targetConnection != null && targetListener != null) {
            targetConnection.removeListener(targetListener);
        }
    }

    private void unlistenSource() {
        if (sourceConnection != null && sourceListener != null) {
            sourceConnection.removeListener(sourceListener);
        }
    }

    /**
     * Called when the bound masking unit reports a change: the preview is refreshed and the tab is
     * marked unsaved.
     */
    @Override
    public void onModelChanged(final Object o) {
        refreshPreview();
        markUnsaved();
    }

    private void bindMaskingUnit(final MaskingItem mutable) {
        // Removing the listener on dispose keeps the unit from calling back into a disposed tab.
        mutable.addListener(this);
        addDisposeListener(e -> mutable.removeListener(CollectionImportTab.this));
    }

    /**
     * Lets the user save the task if the tab has unsaved changes and tasks are enabled.
     */
    @Override
    public void handleTaskEvent(final PromptResult arguments) {
        // The save prompt appears only for a dirty tab while the TASKS feature is enabled.
        if (this.unsavedChanges && FeatureFlags2.isEnabled(Feature.TASKS)) {
            CloseTabPrompt.promptSave(this, arguments, this.taskInfo);
        }
    }

    // Disposes the tab item; unless allowSave is set, only if promptSaveChanges() agrees
    @Override
    public boolean closeTab(final boolean allowSave) {
        // When allowSave is false the user is asked first; a refusal keeps the tab open and
        // returns false.
        if (!allowSave && !promptSaveChanges()) {
            return false;
        }

        tabWrapper.getTabItem().dispose();

        return true;
    }

    /**
     * Restores the unsaved-changes flag, if it was saved.
     *
     * @param state saved state
     */
    private void restoreUnsavedFlag(final ImportTabState state) {
        // A state without the key keeps the current flag, which the constructors leave false.
        final Boolean unsaved = (Boolean) state.get("unsavedChanges");
        if (unsaved == null) {
            return;
        }
        this.unsavedChanges = unsaved;
    }

    /**
     * Returns the task info of this tab.
     *
     * @return Task info
     */
    @Override
    public TaskModel getTaskInfo() {
        return taskInfo;
    }

    /**
     * Writes the dirty flag, the tab data, the task name and id when present, both collections,
     * the connection state and the masking unit. The restoring constructor reads these keys back.
     */
    public ImportTabState saveState() {
        ImportTabState out = new ImportTabState();
        // Tab lifecycle
        saveUnsavedFlag(out);
        saveTabState(out);

        if (taskInfo.getTaskName() != null) {
            out.put("taskName", taskInfo.getTaskName());
        }
        if (taskInfo.getTaskId() != null) {
            out.put("taskId", taskInfo.getTaskId());
        }

        saveSource(out);
        saveTarget(out);

        saveConnectionState((t3.utils.state.ComponentState) out);
        saveMaskingUnit(out);
        return out;
    }

    private void saveMaskingUnit(final ImportTabState out) {
        // The unit is stored as a map under "dmUnit"; restoreMaskingUnit reads the same key
        // through MaskingItem.fromMap.
        out.put("dmUnit", maskingUnit.toMap());
    }

    /**
     * If the map cannot be read, the error is logged and the unit already held stays in place and
     * bound.
     */
    private void restoreMaskingUnit(final ImportTabState state) {
        try {
            maskingUnit = eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem.fromMap((Map) state.get("dmUnit"));
            bindMaskingUnit(maskingUnit);
        } catch (Exception e) {
            Logger.error(e);
        }
        // Runs after both success and failure, so the label always shows the count of the unit
        // actually in use.
        updateMaskedFieldsLabel(maskingUnit.getRuleSet());
    }

    private void saveTarget(final ImportTabState out) {
        // Both names are written or neither is; the restore path sets a collection only when both
        // are present.
        if (this.targetDatabase != null && this.targetCollection != null) {
            out.put("targetDatabase", this.targetDatabase);
            out.put("targetCollection", this.targetCollection);
        }
    }

    /**
     * Stores the unsaved-changes flag.
     *
     * @param out output state
     */
    private void saveUnsavedFlag(final ImportTabState out) {
        out.put("unsavedChanges", unsavedChanges);
    }

    private void saveSource(final ImportTabState out) {
        // Same both-or-neither rule as saveTarget, for the source keys.
        if (this.sourceDatabase != null && this.sourceCollection != null) {
            out.put("sourceDatabase", this.sourceDatabase);
            out.put("sourceCollection", this.sourceCollection);
        }
    }

    @Override
    public t3.utils.state.ComponentState getState() {
        // Each call builds a fresh state object from the current fields.
        return saveState();
    }

}
