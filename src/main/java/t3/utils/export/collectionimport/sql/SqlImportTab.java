/*
 * Builds and runs the screen that configures importing one SQL table into a document collection:
 * source connection and table, target connection, database and collection, import options,
 * per-column field mappings, masking rules and a sampled output preview. Every edit is written
 * into the single ImportUnit held by importTask, and buildTask copies that unit into a
 * SqlImportTask when the task is saved or run. Choosing a source table starts loadSchema on a
 * background pool, whose result fills the fields viewer; syncFieldSelection then turns the chosen
 * columns into field mappings and restarts the masking preview job. The suppressChanges flag is
 * raised around programmatic restores so that only user edits set the unsaved marker. buildState
 * writes a StateMap that the StateMap constructor reads back to rebuild the tab.
 */
package t3.utils.export.collectionimport.sql;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.ActionHolder;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenItemTabs;
import app.eldanex.gui.StyledLabels2;
import app.eldanex.gui.ActionKind;
import app.eldanex.gui.StateMap;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingPipeline;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTransform;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRuleWrapper;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.resolvers.FieldMaskResolver;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.MaskingEditorDialog;
import t3.sqlnosql.SchemaLoader;
import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.schema.TableSchema;
import app.task.Task;
import t3.task.SqlImportTask;
import app.task.TaskRegistry;
import t3.task.MaskingSupport;
import app.task.ui.AppAction;
import app.task.ui.ConfirmDialogs;
import app.task.ui.ConfirmationType;
import app.task.ui.CloseTabPrompt;
import app.task.ui.TaskBuilder;
import app.task.ui.TaskModel;
import t3.task.ui.TaskTab;
import app.task.ui.TaskToolbarBuilder;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.FutureCallbacks;
import app.utils.NamedThread;
import app.utils.PromptResult;
import app.utils.Refreshable;
import app.utils.Revertable;
import app.utils.SettingsSink;
import app.utils.StateHolder;
import app.utils.connman.ConnectionHandle;
import app.utils.connman.ConnectionKind;
import app.utils.connman.ConnectionListener;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.ExportGuard;
import t3.utils.document.ArrayCreationMode;
import app.utils.export.DocumentClashMode;
import app.utils.export.ImportJob;
import app.utils.export.LabelSource;
import t3.utils.export.collectionimport.Messages;
import t3.utils.export.selection.CollectionLocation;
import t3.utils.export.selection.SelectedCollection;
import t3.utils.export.wizard.dialog.CollectionSelectionDialog;
import t3.utils.export.wizard.dialog.SelectionRole;
import t3.utils.export.model.ImportUnit;
import t3.utils.export.operations.TargetOptions;
import t3.utils.export.options.ErrorMode;
import t3.utils.export.options.NullValueMode;
import t3.utils.export.ui.PreviewTable;
import t3.utils.export.ui.SourcePanel;
import t3.utils.export.ui.SourceTableChooser;
import app.utils.ClosableTab;
import t3.utils.gui.ColumnActivationStrategy;
import t3.utils.gui.ModelChangeListener;
import t3.utils.gui.OptionSelector;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.sampling.sql.job.MaskingJob;
import t3.utils.sampling.sql.job.MaskingProgress;
import t3.utils.sampling.sql.request.MaskingSettings;
import t3.utils.pipeline.documents.context.JobContext;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.WeightedSashForm;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.swt.tabs.TabItemWrapper;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.TreeNode;

/**
 * Instances come from the static factories, which call initialize after construction, or from the
 * StateMap constructor; each path runs the private constructor, which builds the whole UI before
 * restoring any connections.
 */
public final class SqlImportTab extends BaseTab implements TaskTab, Refreshable, Revertable, StatefulComponent,
        ClosableTab, StateHolder, SettingsSink {

    /**
     * Splits the scrollable options area (first child) from the preview section (second child);
     * buildUi gives them weights 70 and 30.
     */
    protected WeightedSashForm sashForm;

    /**
     * Wraps the parent tab item so its text can carry the task name and the trailing "*" unsaved
     * marker.
     */
    private TabItemWrapper tabItemWrapper;

    /**
     * Built in buildUi; holds the task id and name and routes the toolbar's create, run,
     * dirty-check and close requests back into this tab.
     */
    private TaskModel taskSelector;
    /**
     * Set only through markUnsaved while suppressChanges is false, cleared at the end of the
     * private constructor and after a task is created, and written to and read from saved state.
     */
    private boolean unsavedChanges;

    private Composite optionsPanel;

    private ScrolledComposite scrollArea;

    private Composite sourceGroup;

    private SourcePanel sourceConnectionSelector;

    private SourceTableChooser sourceTableSelector;

    /**
     * Schema of the last source table whose load finished; stays null until then, and
     * syncFieldSelection treats null as having no fields.
     */
    private FieldsTableInput schemaModel;

    /**
     * The first import unit of importTask; option selectors, field checks, masking and target
     * choices all write into this object.
     */
    final ImportUnit importUnit;

    /**
     * Two-thread pool used for schema loads; it is shut down when fieldsTable is disposed.
     */
    private final ListeningExecutorService executorService;

    /**
     * Progress handle of the most recent masking preview run; startMaskingJob cancels it before
     * starting a new one.
     */
    private MaskingProgress activeMaskingJob;

    /**
     * Open source connection, or null when none is set; setConnection assigns it and
     * closeConnection closes and clears it.
     */
    SqlConnection sourceConnection;

    /**
     * While true, markUnsaved leaves unsavedChanges and the tab title untouched; restores and
     * connection callbacks raise it around their writes.
     */
    private boolean suppressChanges = false;

    /**
     * Incremented by each loadSchema call; a load's callbacks compare the number they captured
     * with the current value and drop their result when a newer load has started.
     */
    private final AtomicInteger loadSequence = new AtomicInteger(0);

    final Map pendingCache = new HashMap<>();

    private Table fieldsTable;

    /**
     * Checkbox viewer over fieldsTable; its input is schemaModel, a list built from the unit's
     * filter, or null while nothing is loaded.
     */
    CheckboxTableViewer fieldsViewer;

    PreviewTable outputPreview;

    /**
     * Target connection handle last passed to setTarget; may be null when no target is chosen.
     */
    ConnectionHandle targetConnection;

    /**
     * Mirrors the unit's target database as set by setTarget; clearTarget resets it and save
     * passes it on.
     */
    private String targetDatabase;

    /**
     * Mirrors the unit's target collection in the same way as targetDatabase.
     */
    private String targetCollection;

    private ActionHolder targetSelector;

    private LabelSource targetMode;

    /**
     * Any event from the target connection clears the mirrored database and collection and
     * detaches this listener.
     */
    private final ConnectionListener targetListener = connection -> clearTarget();

    /**
     * Changes in the masking item are routed to onRefresh, which updates the label and restarts
     * the preview job.
     */
    private final ModelChangeListener maskingListener = this::onRefresh;

    Label maskedFieldsLabel;

    /**
     * Last masking editor opened; startMaskingJob reads its result, if any, when building the
     * masking transform.
     */
    private MaskingEditorDialog maskingEditor;

    private Composite previewPanel;

    /**
     * The job whose first unit is importUnit; buildTask replaces its unit list with a copy each
     * time a task is built.
     */
    private ImportJob importTask;

    private static final String TAB_NAME = "SqlImportTab";
    @Override
    public boolean isSaveEnabled() {
        return false;
    }
    @Override
    public boolean isRevertEnabled() {
        return false;
    }

    /**
     * Opens a blank import aimed at the given target location and then runs initialize on the new
     * tab.
     */
    public static SqlImportTab createForTarget(Composite parent, DocWriter parentTab, ConnectionHandle targetNode,
            String database, String collection) {
        SqlImportTab panel = newForTarget(parent, parentTab, targetNode, database, collection);
        panel.initialize();
        return panel;
    }

    /**
     * Reopens an existing job and its saved task record, then runs initialize on the new tab.
     */
    public static SqlImportTab createForTask(Composite parent, DocWriter parentTab, ImportJob task, SqlImportTask savedTask) {
        SqlImportTab panel = newForTask(parent, parentTab, task, savedTask);
        panel.initialize();
        return panel;
    }

    /**
     * Opens a tab for a saved SQL import task (OpenItemTabs): the target is the task's destination
     * connection, database and collection.
     */
    public static SqlImportTab create(Composite parent, DocWriter parentTab, ConnectionHandle targetNode,
            t3.task.SqlImportTask task) {
        // A saved task whose job already carries import units is reopened as it stands; otherwise
        // a fresh unit is made that points at the task's destination database and collection.
        if (!task.getJob().getImportUnits().isEmpty()) {
            return createForTask(parent, parentTab, task.getJob(), task);
        }
        return createForTarget(parent, parentTab, targetNode, task.getDestination().getDatabase(),
                task.getDestination().getCollection());
    }

    /**
     * Creates one unit whose target uses OVERWRITE_EXISTING for clashing documents; a null
     * targetNode leaves the target connection id null.
     */
    private static SqlImportTab newForTarget(Composite parent, DocWriter parentTab, ConnectionHandle targetNode,
            String database, String collection) {
        ImportUnit unit = new ImportUnit();
        unit.addTarget(new TargetOptions(targetNode != null ? targetNode.getId() : null,
                database, collection, DocumentClashMode.OVERWRITE_EXISTING));
        ImportJob task = new ImportJob(Collections.singletonList(unit));
        // Only this path sets the tab text; tabs for saved tasks keep the text their caller gave
        // them.
        parentTab.setText("SQL Import");
        return new SqlImportTab(parent, parentTab, task, null, true);
    }

    private static SqlImportTab newForTask(Composite parent, DocWriter parentTab, ImportJob task, SqlImportTask info) {
        return new SqlImportTab(parent, parentTab, task, info, true);
    }

    /**
     * Builds the UI first and restores the source connection afterwards, because the restore
     * callback writes into widgets that buildUi creates.
     */
    private SqlImportTab(Composite parent, DocWriter parentTab, ImportJob task, SqlImportTask info, boolean init) {
        super(parent, SWT.NONE, null);
        // Kept raised for the whole constructor so that building widgets and restoring values does
        // not mark the tab unsaved.
        suppressChanges = true;

        importTask = task;
        // Only the first unit of the job is edited by this tab; a job with an empty unit list
        // throws here.
        importUnit = (ImportUnit) this.importTask.getImportUnits().get(0);

        this.bindConnectionId(importUnit.getTargetConnectionId());

        this.tabItemWrapper = new TabItemWrapper(parentTab);
        // When the tab moves to another parent, the task model is given that parent's shell so its
        // dialogs open over the right window; taskSelector is read when the event arrives, not
        // when the listener is registered.
        parentTab.addParentChangeListener((previous, current) -> {
            taskSelector.updateShell(current.getControl().getShell());
        });

        // Two worker threads are enough for overlapping schema loads, since only the newest result
        // is used.
        executorService = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(2,
                NamedThread.factory("SqlToMongoDocumentConverter")));

        // Builds every widget and, if the unit has a saved filter and source table, prefills the
        // fields table.
        buildUi(info);
        // Reports an unknown source connection with an error box, because this path is a user
        // action rather than a silent restore.
        restoreSource(false);

        UUID connectionToLoad = importUnit.getTargetConnectionId();
        // init is false on the StateMap path, which resolves the target from saved state instead.
        if (init && connectionToLoad != null) {
            this.resolveConnection(connectionToLoad, (Consumer<ConnectionHandle>) connection -> {
                // The callback raises suppressChanges itself because it may run after the
                // constructor has lowered the flag.
                suppressChanges = true;
                setTarget(connection, importUnit.getTargetDatabase(), importUnit.getTargetCollection());
                suppressChanges = false;
            }, "target");
        }

        // Shows the current rule count and then listens for later masking changes on the same
        // item.
        updateMaskLabel(importUnit.getTarget().getMaskingItem().getRule());
        bindMaskingTab(importUnit.getTarget().getMaskingItem());
        // Clears any dirty flag the setup steps may have set before suppressChanges is lowered.
        unsavedChanges = false;
        suppressChanges = false;
    }

    /**
     * Rebuilds a tab from saved state: the unit comes from the "importUnit" map, the task is
     * looked up by "taskId" and "taskName", and init is false so the private constructor does not
     * resolve the target itself.
     */
    SqlImportTab(StateMap state, ArgumentMap args) {
        this(
                (Composite) args.get("parent"),
                (DocWriter) args.get("tabItem"),
                new ImportJob(
                        Collections.singletonList(
                                ImportUnit.fromMap((Map) state.get("importUnit")))
                ),
                (SqlImportTask) TaskRegistry.getDefault().find((UUID) state.get("taskId"), (String) state.get("taskName")),
                false
        );

        // A saved job id is reused so the reopened job keeps its identity; older state without one
        // gets a new random id.
        if (state.get("importJobId") != null) {
            importTask.setJobId((UUID) state.get("importJobId"));
        } else {
            importTask.setJobId(UUID.randomUUID());
        }

        initState();
        // Resolves the saved target connection and applies the unit's database and collection
        // under suppressChanges.
        this.resolveSavedConnection(state, (Consumer<ConnectionHandle>) connection -> {
            suppressChanges = true;
            setTarget(connection, importUnit.getTargetDatabase(), importUnit.getTargetCollection());
            suppressChanges = false;
        }, "target");
        // Restores the saved dirty flag after the private constructor cleared it.
        this.loadUnsavedFlag(state);
        this.refreshMaskLabel();
        // When the saved task still exists, the tab is registered under its id so opening the same
        // task again can find this tab.
        Task task = TaskRegistry.getDefault().find((UUID) state.get("taskId"), (String) state.get("taskName"));
        if (task != null) {
            OpenItemTabs.getInstance().register(this, task.getId());
        }

        // The source is restored silently once the tab is ready, so a missing connection produces
        // no error box here.
        this.whenReady(() -> restoreSource(true));
    }

    /**
     * Reloads the source connection recorded in the unit; silent suppresses the error box shown
     * when that connection is not known.
     */
    private void restoreSource(boolean silent) {
        AppWindow window = AppWindow.getCurrent();
        UUID connectionToLoad = importUnit.getSourceConnectionId();
        if (connectionToLoad == null) {
            // no source connection set
            return;
        }

        // An id that ConnectionManager does not know cannot be loaded, so the unit keeps its id
        // and the tab shows no source.
        if (!ConnectionManager.instance().isKnown(connectionToLoad)) {
            if (!silent) {
                MessageBoxes.showError(
                        AppWindow.getShell(),
                        Messages.errorTitle("source SQL"),
                        Messages.errorMessage("source SQL")
                );
            }
            return;
        }

        // Both callbacks switch to the UI thread with runAsync before touching widgets; on success
        // the schema is reloaded with forceReset false so existing masking rules survive.
        window.loadConnection(connectionToLoad,
                (Consumer<SqlConnection>) connection -> SwtUtils.runAsync(this, () -> {
                    suppressChanges = true;
                    setConnection(connection);
                    if (importUnit.getSourceTable() != null) {
                        loadSchema(false);
                    }
                    suppressChanges = false;
                }),
                (Consumer<Throwable>) e -> SwtUtils.runAsync(this,
                        () -> MessageBoxes.showError(
                                AppWindow.getShell(),
                                Messages.loadErrorTitle("source SQL"),
                                Messages.loadErrorMessage("source SQL")
                        )
                )
        );
    }

    /**
     * Produces a detached task from the current settings; copying is true when a duplicate is
     * wanted and gives the job a new id so the duplicate does not share the original's.
     */
    private SqlImportTask buildTask(String name, boolean copying) {
        // a field name still being typed in the columns grid counts (a tool bar click leaves the editor open)
        fieldsViewer.applyEditorValue();
        // The unit is copied so later edits in this tab do not change the task just built, while
        // importUnit itself keeps pointing at the editable original.
        importTask.setImportUnits(Collections.singletonList(importUnit.copy()));
        if (copying) {
            importTask.regenerateJobId();
        }
        return new SqlImportTask(name, importTask.copy());
    }

    @Override
    public void markDirty() {
        markUnsaved();
    }

    /**
     * Ignores calls after disposal; the "*" is appended only on the first change and only when the
     * title lacks one, but refreshDirty runs on every call.
     */
    final void markUnsaved() {
        if (isDisposed()) {
            return;
        }

        if (!unsavedChanges && !suppressChanges) {
            unsavedChanges = true;

            DocWriter item = tabItemWrapper.getItem();
            String text = item.getText();
            if (!text.endsWith("*")) {
                item.setText(text + "*");
            }
        }

        refreshDirty();
    }

    /**
     * Creates the task model with its callbacks, the toolbar, the split between the options and
     * the preview, and every options section, then sizes the split.
     */
    private void buildUi(SqlImportTask info) {
        this.setLayout(GridLayoutBuilder.fillDefaults().create());
        this.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        // A null info means a new, unsaved task, so id, name and parent connection all stay null.
        UUID id = info == null ? null : info.getId();
        String name = info == null ? null : info.getName();
        UUID connId = info == null ? null : info.getParentId();

        // The field descriptions supplier is read lazily, so it reflects the unit and target
        // connection at the time it is asked.
        taskSelector = new TaskBuilder()
                .withId(id)
                .withName(name)
                .withConnectionId(connId)
                .withAppAction(AppAction.SQL_IMPORT)
                .withFieldDescriptions(() -> (List) importUnit.describeFields(targetConnection).stream()
                        .map(entry -> entry.description).collect(Collectors.toList()))
                .withShell(this.getShell())
                .withCreator((BiFunction<String, Boolean, SqlImportTask>) this::buildTask)
                .onCreated((Consumer<SqlImportTask>) task -> {
                    // After a task is saved, the tab takes its name, loses the unsaved marker and
                    // is registered under the new task id.
                    DocWriter item = tabItemWrapper.getItem();
                    if (!item.isDisposed()) {
                        item.setText(task.getName());
                    }

                    unsavedChanges = false;
                    OpenItemTabs.getInstance().register(this, task.getId());
                    refreshDirty();
                })
                .onRun(() -> {
                    // Running needs the user's confirmation for one job and access to the SQL
                    // import feature; refusing either one stops the run.
                    if (!ConfirmDialogs.confirmImport(getShell(), 1, ConfirmationType.JOB_EXECUTION)) {
                        return;
                    }

                    if (!FeatureFlags2.checkAccess(getShell(), Feature.SQL_IMPORT)) {
                        return;
                    }

                    // A missing or connected target runs at once; a disconnected target is
                    // resolved first and the import runs from that callback.
                    if (targetConnection == null || targetConnection.isConnected()) {
                        runImport(taskSelector.getName());
                    } else {
                        resolveConnection(importUnit.getTargetConnectionId(), (Consumer<ConnectionHandle>) connection -> {
                            // The target is re-applied under suppressChanges because reconnecting
                            // for a run is not a user edit.
                            suppressChanges = true;
                            setTarget(connection,
                                    importUnit.getTargetDatabase(), importUnit.getTargetCollection());
                            suppressChanges = false;
                            runImport(taskSelector.getName());
                        }, "target");
                    }
                })
                .whenDirty(() -> unsavedChanges)
                .onClose((Function<Boolean, Boolean>) this::confirmClose)
                .withTabItem(tabItemWrapper)
                .build();

        Composite target = new Composite(this, SWT.NONE);
        target.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        target.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 5).create());

        // The toolbar's buttons are bound to taskSelector and so reach the callbacks set above.
        new TaskToolbarBuilder().defaults().create(target, SWT.NONE, taskSelector);

        SwtUtils.addSeparator(this);
        sashForm = new WeightedSashForm(this, SWT.VERTICAL);
        sashForm.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        // Only vertical scrolling is enabled; updateScrollMinSize keeps the content width equal to
        // the visible width.
        scrollArea = new ScrolledComposite(sashForm, SWT.V_SCROLL);
        scrollArea.setLayout(GridLayoutBuilder.compact()
                .extendedMargins(0,0,0,0)
                .spacing(0,0)
                .margins(0,0)
                .build());

        scrollArea.setLayoutData(GridDataBuilder.swtDefaults().grab(true,false)
                .align(SWT.FILL, SWT.TOP)
                .minSize(sashForm.getSashWidth(),600)
                .create());
        scrollArea.setExpandHorizontal(true);
        scrollArea.setExpandVertical(true);

        Composite scrolledContent = new Composite(scrollArea, SWT.NONE);
        scrolledContent.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 8).numColumns(2).create());
        scrolledContent.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        optionsPanel = new Composite(scrolledContent, SWT.NONE);
        optionsPanel.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 8).create());
        optionsPanel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false)
                .align(SWT.FILL, SWT.TOP)
                .create());

        scrollArea.setContent(scrolledContent);
        // Each resize recomputes the minimum size, so the scroll bar appears only when the options
        // panel is taller than the visible area.
        scrollArea.addListener(SWT.Resize, event -> updateScrollMinSize());

        Composite selectorSection = new Composite(optionsPanel, SWT.NONE);
        selectorSection.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 8).numColumns(2).create());
        selectorSection.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        //source selector
        createSourceSection(selectorSection);

        //target selector
        createTargetSection(selectorSection);
        SwtUtils.addSeparator(optionsPanel);

        //options
        createOptionsSection(optionsPanel);
        SwtUtils.addSeparator(optionsPanel);

        //fields
        createFieldsSection(optionsPanel);
        SwtUtils.addSeparator(optionsPanel);

        //masking
        createMaskingSection(optionsPanel);

        //preview
        createPreviewTable(sashForm);
        // The collapsed preview bar is a child of the tab itself, below the sash, so it stays
        // visible while the sash shows only the options.
        createPreviewBar(this);

        // Deferred so the options panel has been laid out and has a real height when the minimum
        // size is computed.
        SwtUtils.runAsync(this, this::updateScrollMinSize);
        // Starts with both sash children shown and the collapsed bar hidden.
        expandPreview();

        if (importUnit.getFilter() != null) {
            // A saved filter fills the grid before the schema loads, so saved mappings appear even
            // without a source connection.
            fieldsViewer.setInput(SchemaField.fromFilter(importUnit.getFilter()));
        }

        // Loading needs a source connection, a catalog or a schema, and a table name, the same
        // conditions that loadSchema asserts.
        if (sourceConnection != null && !(Strings.isNullOrEmpty(importUnit.getSourceCatalog())
                && Strings.isNullOrEmpty(importUnit.getSourceSchema()))) {
            if (!Strings.isNullOrEmpty(importUnit.getSourceTable())) {
                loadSchema(false);
            }
        }

        sashForm.setWeights(new int[]{70, 30});
    }

    /**
     * Uses the visible width so no horizontal scrolling is needed, and the options panel height
     * plus 20 pixels so the last section is not clipped.
     */
    public void updateScrollMinSize() {
        int width = scrollArea.getClientArea().width;
        // Require the scrollArea to be big enough to show all its contents
        scrollArea.setMinSize(width, optionsPanel.getSize().y + 20);
    }

    /**
     * Maximizing the options area hides the sash's preview section, and the small bar below is
     * shown so the preview can be brought back.
     */
    protected void collapsePreview() {
        sashForm.setMaximizedControl(scrollArea);
        ((GridData) previewPanel.getLayoutData()).heightHint = SWT.DEFAULT;
        previewPanel.setVisible(true);
        this.layout(true, true);
    }

    /**
     * Restores both sash children and gives the bar a zero height hint so it takes no space while
     * hidden.
     */
    protected void expandPreview() {
        sashForm.setMaximizedControl(null);
        ((GridData) previewPanel.getLayoutData()).heightHint = 0;
        previewPanel.setVisible(false);
        this.layout(true, true);
    }

    /**
     * The panel, its header and its label each get a mouse listener, and the up-arrow item gets a
     * selection listener, all created with this tab.
     */
    private void createPreviewBar(Composite parent) {
        previewPanel = new Composite(parent, SWT.NONE);
        previewPanel.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(8, 8, 0, 8).create());
        previewPanel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false)
                .align(SWT.FILL, SWT.CENTER).create());
        previewPanel.addMouseListener(new PreviewPanelMouseListener(this));

        Composite previewHeaderBar = new Composite(previewPanel, SWT.BORDER);
        previewHeaderBar.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
        previewHeaderBar.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false)
                .align(SWT.FILL, SWT.CENTER).create());
        previewHeaderBar.addMouseListener(new PreviewHeaderListener(this));

        Label description = new Label(previewHeaderBar, SWT.NONE);
        description.setText("Output preview");
        description.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
        description.addMouseListener(new PreviewLabelMouseListener(this));

        ToolBar previewToolBar = (ToolBar) ToolBarFactory.PREVIEW_BAR.create(previewHeaderBar);

        // up arrow
        ToolItem mongoCollapse = new ToolItem(previewToolBar, SWT.PUSH);
        mongoCollapse.setImage(IconFactory.load(IconName.CollapseUp));
        mongoCollapse.addSelectionListener(new CollapseListener(this));
    }

    /**
     * The job is built without a new id, so the run uses the same job id as the saved task; the
     * masking check sees the units before the window runs the job.
     */
    private void runImport(String taskName) {
        ImportJob task = buildTask(taskName, false).getJob();
        MaskingSupport.checkOperations(getShell(), task.getImportUnits());
        AppWindow.getCurrent().runJob(task, false);
    }

    /**
     * The label shows the masked field count and the tool item opens the masking editor for the
     * unit's masking item.
     */
    private void createMaskingSection(Composite filterSection) {
        Composite maskGroup = new Composite(filterSection, SWT.NONE);
        maskGroup.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        maskGroup.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 8).create());

        Label filterTitle = new Label(maskGroup, SWT.NONE);
        filterTitle.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).create());
        filterTitle.setText("Data masking");
        filterTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite group = new Composite(maskGroup, SWT.NONE);
        group.setLayout(GridLayoutBuilder.compact().build());
        group.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

        this.maskedFieldsLabel = new Label(group, SWT.NONE);
        this.maskedFieldsLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false).create());
        this.maskedFieldsLabel.setText("There are currently no masked fields");

        ToolBar maskToolbar = (ToolBar) ToolBarFactory.MASKING_BAR.create(group);
        maskToolbar.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 0).spacing(10, 5).create());
        maskToolbar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        ToolItem openMaskEditorItem = new MaskingToolItem(this, maskToolbar, SWT.PUSH, maskGroup);
        openMaskEditorItem.setImage(IconFactory.load(IconName.DataMasking));
        openMaskEditorItem.setText("Open field masking editor");
        openMaskEditorItem.addSelectionListener(new MaskingEditorOpener(this));
        openMaskEditorItem.setEnabled(true);
    }

    /**
     * With no rule yet, a masking preview job is started with default rules before the editor
     * opens; the dialog is kept so later preview runs can use its result.
     */
    final void openMaskingEditor() {
        MaskingItem unit = importUnit.getTarget().getMaskingItem();
        if (unit == null) {
            Logger.warn("data masking unit is null"); //$NON-NLS-1$
            return;
        }

        MaskingRuleWrapper ruleWrapper = unit.getRule();
        if (ruleWrapper == null) {
            startMaskingJob();
        }

        maskingEditor = new MaskingEditorDialog(getShell(), unit);

        maskingEditor.open();
    }

    /**
     * Does nothing when masking is not available; a null wrapper counts as zero rules.
     */
    private void updateMaskLabel(MaskingRuleWrapper ruleWrapper) {
        if (MaskingSupport.isAvailable()) {
            int rules = ruleWrapper == null ? 0 : ruleWrapper.getRuleCount();
            MaskingSupport.showMaskedFieldCount(this.maskedFieldsLabel, rules);
        }
    }

    /**
     * Every selectable field of the loaded schema becomes a SelectedField mapping, replacing the
     * unit's previous mappings; with no schema the mappings become an empty list.
     */
    final void syncFieldSelection() {
        List selected;
        if (schemaModel == null) {
            selected = Collections.emptyList();
        } else {
            selected = (List) schemaModel.getFields().stream()
                    .filter(SourceField::isSelectable)
                    .map(field -> new SelectedField(this, field))
                    .collect(Collectors.toList());
        }
        importUnit.setFieldMappings(selected);

        // The preview job reads from the source, so it is started only while a source connection
        // is open.
        if (sourceConnection != null) {
            startMaskingJob();
        }
    }

    /**
     * Each call replaces the previous preview run: it reads the unit's source, filter and options,
     * builds a masking transform and starts the job on the common pool with a new progress handle.
     */
    private void startMaskingJob() {
        if (activeMaskingJob != null) {
            activeMaskingJob.cancel();
        }

        MaskingSettings ms = new MaskingSettings(sourceConnection, importUnit.getSourceCatalog(),
                importUnit.getSourceSchema(), importUnit.getSourceTable(), importUnit.getFilter(),
                importUnit.getOptions(), 10);
        JobContext ruleSet = new JobContext();

        MaskingItem item = importUnit.getTarget().getMaskingItem();
        MaskingRuleWrapper ruleWrapper = item.getRule();
        List rules = new ArrayList<>();
        // Existing rules are used only when masking is available; otherwise the pipeline starts
        // from an empty list.
        if (MaskingSupport.isAvailable() && ruleWrapper != null) {
            rules = new ArrayList<>(ruleWrapper.getRules().entrySet());
        }
        MaskingPipeline ruleBuilder = MaskingPipeline
                .create(ruleSet, rules, new FieldMaskResolver());

        // A result from the masking editor is applied when present; otherwise, or when the editor
        // was never opened, the pipeline's defaults are applied.
        if (maskingEditor != null) {
            maskingEditor.getResult().ifPresentOrElse(
                    ruleBuilder::apply,
                    ruleBuilder::applyDefaults
            );
        } else {
            ruleBuilder.applyDefaults();
        }

        MaskingTransform config = ruleBuilder.build();

        MaskingJob job = new MaskingJob(ms, config);
        // The preview callback gets the same JobContext that the pipeline filled, together with
        // this tab.
        this.activeMaskingJob = new MaskingProgress(new MaskingPreviewCallback(this, ruleSet));

        job.attachProgress(activeMaskingJob);

        CompletableFuture.runAsync(job);
    }

    /**
     * The connection panel and table chooser report user actions through handler objects created
     * with this tab.
     */
    private void createSourceSection(Composite container) {
        sourceGroup = new Composite(container, SWT.NONE);
        sourceGroup.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false).create());
        sourceGroup.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());

        Label sourceTitle = new Label(sourceGroup, SWT.NONE);
        sourceTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        sourceTitle.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
        sourceTitle.setText("SQL Source");

        Label labelSource = new Label(sourceGroup, SWT.NONE);
        labelSource.setText("Source SQL connection:");
        labelSource.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());

        sourceConnectionSelector = new SourcePanel(sourceGroup, new SourceConnectionHandler(this));
        sourceConnectionSelector.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true).align(SWT.BEGINNING, SWT.CENTER).create());
        // During construction sourceConnection is normally still null here, so the panel starts
        // empty until restoreSource sets a connection.
        if (this.sourceConnection != null) {
            sourceConnectionSelector.showConnection(sourceConnection.getConnectionInfo());
        } else {
            sourceConnectionSelector.clearConnection();
        }

        Label labelTable = new Label(sourceGroup, SWT.NONE);
        labelTable.setText("Source Table:");
        labelTable.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());

        sourceTableSelector = new SourceTableChooser(sourceGroup, new SourceTableHandler(this));
    }

    /**
     * Mappings are dropped only when the table name changes, so re-picking the same table keeps
     * them; the reload uses forceReset true, which resets the masking item once the schema
     * arrives.
     */
    final void setSource(String catalog, String schema, String table) {
        String oldTable = importUnit.getSourceTable();
        importUnit.setSourceCatalog(catalog);
        importUnit.setSourceSchema(schema);
        importUnit.setSourceTable(table);

        if (!Objects.equals(oldTable, table)) {
            importUnit.setFieldMappings(null);
        }

        reloadSourceSchema();
    }

    /**
     * Empties the source location and mappings in the unit, then resets the table chooser, the
     * fields grid and the preview.
     */
    final void clearSource() {
        importUnit.setSourceCatalog(null);
        importUnit.setSourceSchema(null);
        importUnit.setSourceTable(null);
        importUnit.setFieldMappings(null);

        sourceTableSelector.showPlaceholder();
        fieldsViewer.setInput(null);
        outputPreview.clear();

        markUnsaved();
        refreshDirty();
    }

    private void reloadSourceSchema() {
        loadSchema(true);
    }

    /**
     * Reads the table schema on the executor and fills the grid on the UI thread; forceReset
     * resets the masking item after the new schema is shown.
     */
    private void loadSchema(boolean forceReset) {
        assert !(Strings.isNullOrEmpty(importUnit.getSourceCatalog())
                && Strings.isNullOrEmpty(importUnit.getSourceSchema()));
        assert !Strings.isNullOrEmpty(importUnit.getSourceTable());

        // The chooser is disposed once the tab is closed, and then there is nothing to update.
        if (sourceTableSelector.isDisposed()) {
            return;
        }

        sourceTableSelector.showTable(importUnit.getSourceCatalog(), importUnit.getSourceSchema(),
                importUnit.getSourceTable());
        // The grid is emptied at once so stale columns are not shown while the new schema loads.
        fieldsViewer.setInput(null);
        // only the most recent request may update the table
        int num = loadSequence.incrementAndGet();
        // Example: choosing table A gets number 1, then table B gets number 2; if A's schema
        // arrives after that, loadSequence is 2, not 1, so A's result is dropped and only B fills
        // the grid.
        FutureCallbacks.addCallback(executorService.submit(
                () -> SchemaLoader.readSchema(sourceConnection, importUnit.getSourceCatalog(),
                        importUnit.getSourceSchema(), importUnit.getSourceTable()).load()),
                (Consumer<TableSchema>) schema -> {
                    if (loadSequence.get() == num) {
                        SwtUtils.runAsync(getFieldsTable(), () -> {
                            // With no saved filter the whole schema is shown; with one, the saved
                            // filter is applied to the loaded schema.
                            if (importUnit.getFilter() == null) {
                                this.schemaModel = FieldsTableInput.of(schema);
                            } else {
                                this.schemaModel = FieldsTableInput.ofFiltered(schema, importUnit.getFilter());
                            }
                            fieldsViewer.setInput(schemaModel);
                            // Turns the newly loaded columns into mappings and restarts the
                            // masking preview.
                            syncFieldSelection();
                            if (forceReset) {
                                importUnit.getTarget().getMaskingItem().reset();
                            }
                            refreshDirty();
                        });
                    }
                }, (Consumer<Throwable>) e -> {
                    if (loadSequence.get() == num) {
                        // Cancelled or interrupted loads end quietly; other failures empty the
                        // grid and show the cause.
                        if (e instanceof CancellationException || e instanceof InterruptedException) {
                            return;
                        }

                        SwtUtils.runAsync(getFieldsTable(), () -> {
                            fieldsViewer.setInput(null);
                            MessageBoxes.showErrorWithCause(getShell(), "SQL Table Schema", "Error reading schema", e);
                        });
                    }
                });
    }

    /**
     * Asks the connection manager for a SQL connection; a null result leaves the current source as
     * it is.
     */
    final void reattachConnection() {
        SqlConnection connection = AppWindow.getCurrent().getConnectionManager().selectSqlConnection(ConnectionKind.SQL_IMPORT);
        if (connection != null) {
            setConnection(connection);
        }
    }

    /**
     * Closes the connection first, then removes it from the panel and the unit, and finally clears
     * the table and mappings.
     */
    final void disconnectSource() {
        closeConnection();
        this.sourceConnectionSelector.clearConnection();
        this.importUnit.setSourceConnectionId((UUID) null);
        clearSource();
    }

    /**
     * A failing close is only logged, and the field is set to null either way.
     */
    private void closeConnection() {
        if (this.sourceConnection != null) {
            try {
                this.sourceConnection.close();
            } catch (Exception e) {
                Logger.warn(e);
            }
            this.sourceConnection = null;
        }
    }

    /**
     * Records the connection's id in the unit so saved state and restoreSource can load it again.
     */
    private void setConnection(SqlConnection conn) {
        this.sourceConnection = conn;
        this.importUnit.setSourceConnectionId(conn.getConnectionInfo().getId());
        this.sourceConnectionSelector.showConnection(conn.getConnectionInfo());
        this.sourceGroup.layout(true, true);
        markUnsaved();
    }

    /**
     * The target selector shows a styled path to the chosen collection, opens a collection dialog
     * for its action, and accepts a dropped tree node.
     */
    private void createTargetSection(Composite filterSection) {

        Composite targetGroup = new Composite(filterSection, SWT.NONE);
        targetGroup.setLayout(GridLayoutBuilder.swtDefaults().create());
        targetGroup.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Label targetTitle = new Label(targetGroup, SWT.NONE);
        targetTitle.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        targetTitle.setText("Target Collection");
        targetTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        targetMode = new TargetLabelSource(this);
        // The action starts as "change" only when a target connection is set and the registry
        // still knows its id.
        targetSelector = new ActionHolder(targetGroup,
                targetConnection != null && ConnectionRegistry.getDefault().find(targetConnection.getId()) != null ?
                        ActionKind.CHANGE_TARGET : ActionKind.SELECT_TARGET,
                () -> {
                    String collection = importUnit.getTargetCollection();
                    String db = importUnit.getTargetDatabase();
                    // The path is shown only when connection, database and collection are all set;
                    // otherwise the placeholder text is shown.
                    if (targetConnection != null && db != null && collection != null) {
                        StyledString buf = new StyledString(targetConnection.getServer().getDisplayName());
                        buf.append(" > ");

                        buf.append(StyledLabels2.styledFor(targetConnection, db));
                        buf.append(" > ");
                        buf.append(StyledLabels2.styledPair(targetConnection, db, collection));
                        return buf;
                    } else {
                        return new StyledString("No target collection selected");
                    }
                },
                () -> {
                    //action
                    UUID connectionId = targetConnection == null ? null : targetConnection.getId();

                    CollectionSelectionDialog dialog = new CollectionSelectionDialog(getShell(), null,
                            new CollectionLocation(connectionId,
                                    importUnit.getTargetDatabase(), importUnit.getTargetCollection()),
                            SelectionRole.TARGET);
                    dialog.setDialogTitle("Import target");
                    // A cancelled dialog leaves the target unchanged.
                    if (dialog.open() != Window.OK) {
                        return;
                    }

                    SelectedCollection targetLocation = dialog.getSelection();
                    setTarget(ConnectionManager.instance().find(targetLocation.getConnectionId()),
                            targetLocation.getDatabase(), targetLocation.getCollection());
                    targetSelector.setAction(ActionKind.CHANGE_TARGET);
                },
                (Consumer<List>) list -> {
                    // Only a single dropped node is handled; a CollectionRef becomes the target
                    // and any other node type shows an error.
                    if (list.size() != 1) {
                        return;
                    }
                    TreeNode node = (TreeNode) list.get(0);
                    if (node instanceof CollectionRef) {
                        CollectionRef collectionRef = (CollectionRef) node;
                        setTarget(collectionRef.getConnection(),
                                collectionRef.getDatabaseName(), node.getName());
                    } else {
                        MessageBoxes.showError(
                                getShell(),
                                "Invalid Import Target", //$NON-NLS-1$
                                "Selected target must be a collection node"); //$NON-NLS-1$
                    }
                });

        // Deferred so the label source is set after the selector has been created and laid out.
        SwtUtils.runAsync(targetSelector, () -> targetSelector.setLabelSource(targetMode));
    }

    /**
     * Three columns: insertion and null-value modes, error and array-creation modes, and the
     * embedded-document switch; every selector writes straight into the unit.
     */
    private void createOptionsSection(Composite comp) {
        Composite container = new Composite(comp, SWT.NONE);
        container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        container.setLayout(GridLayoutBuilder.swtDefaults()
                .numColumns(3)
                .margins(8, 8)
                .equalWidth(false)
                .create());

        Label title = new Label(container, SWT.NONE);
        title.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.BEGINNING, SWT.FILL)
                .span(3, 1)
                .grab(true, false)
                .create());
        title.setText("SQL Options");
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite leftComposite = new Composite(container, SWT.NONE);
        leftComposite.setLayout(GridLayoutBuilder.compact()
                .numColumns(3)
                .margins(0, 0)
                .build());

        new Label(leftComposite, SWT.NONE).setText("Insertion mode:");
        OptionSelector insertionSelector = OptionSelector.forEnum(leftComposite,
                DocumentClashMode.class, importUnit.getInsertionMode(),
                (Function<DocumentClashMode, String>) DocumentClashMode::toLongDescription);
        insertionSelector.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).create());
        // Insertion mode only changes the target and marks the tab unsaved; the other selectors
        // also re-sync fields, which restarts the masking preview.
        insertionSelector.onSelect((Consumer<DocumentClashMode>) newValue -> {
            importUnit.getTarget().setInsertionMode(newValue);
            markUnsaved();
        });
        // An invisible hint label fills the third grid cell so this row lines up with the next
        // one.
        SwtUtils.createHintLabel(leftComposite, "").setVisible(false);

        new Label(leftComposite, SWT.NONE).setText("SQL null values:");
        OptionSelector nullValuesSelector = OptionSelector.forEnum(leftComposite,
                NullValueMode.class, importUnit.getOptions().getNullValueMode(),
                (Function<NullValueMode, String>) NullValueMode::getUserFriendlyDescription);
        nullValuesSelector.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).create());
        nullValuesSelector.onSelect((Consumer<NullValueMode>) newValue -> {
            importUnit.getOptions().setNullValueMode(newValue);
            syncFieldSelection();
            markUnsaved();
        });
        SwtUtils.createHintLabel(leftComposite, "How to handle SQL NULL values");
        SwtUtils.addVerticalSeparator(container);

        Composite middleComposite = new Composite(container, SWT.NONE);
        middleComposite.setLayout(GridLayoutBuilder.compact()
                .numColumns(3)
                .margins(0, 0)
                .build());

        new Label(middleComposite, SWT.NONE).setText("On error:");
        OptionSelector errorSelector = OptionSelector.forEnum(middleComposite,
                ErrorMode.class, importUnit.getOptions().getErrorMode(),
                (Function<ErrorMode, String>) ErrorMode::getUserFriendlyDescription);
        errorSelector.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).create());
        errorSelector.onSelect((Consumer<ErrorMode>) newValue -> {
            importUnit.getOptions().setErrorMode(newValue);
            syncFieldSelection();
            markUnsaved();
        });
        SwtUtils.createHintLabel(middleComposite, "How to handle errors on data import");

        new Label(middleComposite, SWT.NONE).setText("Array creation:");
        OptionSelector arrayCreationSelector = OptionSelector.forEnum(middleComposite,
                ArrayCreationMode.class, importUnit.getOptions().getArrayCreationMode(),
                (Function<ArrayCreationMode, String>) ArrayCreationMode::getUserFriendlyDescription);
        arrayCreationSelector.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).create());
        arrayCreationSelector.onSelect((Consumer<ArrayCreationMode>) newValue -> {
            importUnit.getOptions().setArrayCreationMode(newValue);
            syncFieldSelection();
            markUnsaved();
        });
        SwtUtils.createHintLabel(middleComposite, ArrayCreationMode.getHelpText());

        // ----- column 3 -----
        Composite rightComposite = new Composite(container, SWT.NONE);
        rightComposite.setLayout(GridLayoutBuilder.compact()
                .margins(0, 0)
                .numColumns(3)
                .equalWidth(false)
                .build());
        rightComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).create());

        Button allowSubDocsBtn = new Button(rightComposite, SWT.CHECK);
        allowSubDocsBtn.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.BEGINNING, SWT.TOP)
                .create());
        allowSubDocsBtn.setLayoutData(GridDataBuilder.swtDefaults().grab(false, false).span(2, 1).create());
        allowSubDocsBtn.setText("Enable embedded document creation");
        allowSubDocsBtn.setSelection(importUnit.getOptions().isEmbeddedDocumentCreation());
        // The listener receives the button so it can read the new selection.
        allowSubDocsBtn.addSelectionListener(new EmbeddedDocsToggleListener(this, allowSubDocsBtn));
        setTestId(allowSubDocsBtn, "allowSubDocsBtn");

        SwtUtils.createHintLabel(rightComposite
                , "Merge fields with names in the dot notation into embedded documents:\n\n"
                        + "e.g. name.first, name.last --> name: {first: \"..\", last:\"..\"}");
    }

    /**
     * Applies a new target to the unit and the mirrored fields, moves the connection listener to
     * the new connection and refreshes the selector; a read-only server shows a lock message and
     * changes nothing.
     */
    private void setTarget(ConnectionHandle targetNode, String database, String collection) {

        if ((null != targetNode ) && targetNode.getServer().isReadOnly()) {
            ExportGuard.showReadOnlyLock(getShell(), "SQL Import");
            return;
        }

        // The listener is removed from the old connection before targetConnection is replaced.
        unregisterTargetListener();

        // A null node keeps the unit's previous connection id while targetConnection itself
        // becomes null.
        if (targetNode != null) {
            importUnit.getTarget().setConnectionId(targetNode.getId());
        }
        importUnit.getTarget().setDatabase(database);
        importUnit.getTarget().setCollection(collection);

        this.targetConnection = targetNode;
        this.targetDatabase = database;
        this.targetCollection = collection;

        this.bindConnection(targetConnection);
        registerTargetListener();

        SwtUtils.runAsync(targetSelector, () -> targetSelector.setLabelSource(targetMode));

        SwtUtils.runAsync(targetSelector, () -> {
            targetSelector.setLabelSource(targetMode);
            targetSelector.getParent().layout();
        });
        markUnsaved();
        updateHeader();

        // The selector offers "change" only when connection, database and collection are all set.
        if (this.targetConnection != null && database != null && collection != null) {
            targetSelector.setAction(ActionKind.CHANGE_TARGET);
        } else {
            targetSelector.setAction(ActionKind.SELECT_TARGET);
        }
    }

    /**
     * No-op without a target connection, so setTarget can call it for any target.
     */
    private void registerTargetListener() {
        if (targetConnection == null || targetListener == null) {
            return;
        }
        targetConnection.addListener(targetListener);
    }

    private void unregisterTargetListener() {
        if (targetConnection == null || targetListener == null) {
            return;
        }
        targetConnection.removeListener(targetListener);
    }

    /**
     * Runs from targetListener; only the mirrored database and collection are cleared, while
     * targetConnection and the unit's target keep their values.
     */
    private void clearTarget() {
        unregisterTargetListener();
        targetDatabase = null;
        targetCollection = null;
    }

    /**
     * Column weights 30, 15, 30 and 15 add up to 90, so column name and field name each get a
     * third of the width and the two type columns a sixth each.
     */
    private void createFieldsSection(Composite selectionSection) {
        Composite fieldsGroup = new Composite(selectionSection, SWT.NONE);
        fieldsGroup.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .hint(-1, 175)
                .create());
        fieldsGroup.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 8).create());

        final Label fieldsTitle = new Label(fieldsGroup, SWT.NONE);
        fieldsTitle.setText("Import options");
        fieldsTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        fieldsTitle.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        Composite tableContainer = new Composite(fieldsGroup, SWT.NONE);
        tableContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        this.fieldsTable = (Table) ToolBarFactory.TABLE.create(tableContainer);

        TableColumn column1 = new TableColumn(fieldsTable, SWT.NONE);
        column1.setText("Column name");
        TableColumn column2 = new TableColumn(fieldsTable, SWT.NONE);
        column2.setText("SQL type");
        TableColumn column3 = new TableColumn(fieldsTable, SWT.NONE);
        column3.setText("Field name");
        TableColumn column4 = new TableColumn(fieldsTable, SWT.NONE);
        column4.setText("Mongo type");

        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableColumnLayout.setColumnData(column1, new ColumnWeightData(30));
        tableColumnLayout.setColumnData(column2, new ColumnWeightData(15));
        tableColumnLayout.setColumnData(column3, new ColumnWeightData(30));
        tableColumnLayout.setColumnData(column4, new ColumnWeightData(15));

        fieldsViewer = new CheckboxTableViewer(fieldsTable);
        fieldsViewer.setContentProvider(new FieldContentProvider());
        fieldsViewer.setCheckStateProvider(new FieldCheckStateProvider(this));
        // Stops SWT from toggling the box of a row whose field is not checkable.
        fieldsViewer.getTable().addListener(SWT.Selection, event -> {
            if (event.detail == SWT.CHECK) {
                SourceField field = (SourceField) event.item.getData();
                if (!field.isCheckable()) {
                    event.doit = false;
                }
            }
        });
        // If a check change still reaches the viewer for such a field, the previous state is put
        // back and nothing else happens.
        fieldsViewer.addCheckStateListener(event -> { // keeps the check state of fields that cannot be toggled
            if (!((SourceField) event.getElement()).isCheckable()) {
                ICheckable source = event.getCheckable();
                source.setChecked(event.getElement(), !event.getChecked());
                return;
            }

            // Only column fields carry an included flag; changing it rebuilds the mappings and
            // marks the tab unsaved.
            if (event.getElement() instanceof ColumnField) {
                ((ColumnField) event.getElement()).setIncluded(event.getChecked());
                syncFieldSelection();
                markUnsaved();
            }
        });

        // Tooltips are enabled for this viewer.
        ColumnViewerToolTipSupport.enableFor(fieldsViewer, ToolTip.NO_RECREATE);

        TableViewerColumn sourceField = new TableViewerColumn(fieldsViewer, column1);
        sourceField.setLabelProvider(new ColumnNameLabelProvider());

        TableViewerColumn sourceType = new TableViewerColumn(fieldsViewer, column2);
        sourceType.setLabelProvider(new SqlTypeLabelProvider());

        TableViewerColumn targetField = new TableViewerColumn(fieldsViewer, column3);
        targetField.setLabelProvider(new FieldNameLabelProvider(this));
        // Field name and target type are the editable columns; column name and SQL type are
        // read-only.
        targetField.setEditingSupport(new FieldNameEditingSupport(this, fieldsViewer));

        TableViewerColumn targetType = new TableViewerColumn(fieldsViewer, column4);
        targetType.setLabelProvider(new MongoTypeLabelProvider());
        targetType.setEditingSupport(new MongoTypeEditingSupport(this, fieldsViewer));
        tableContainer.setLayout(tableColumnLayout);

        TableViewerEditor.create(fieldsViewer, new ColumnActivationStrategy(this.fieldsViewer), 40);

        // A second check listener re-syncs mappings and refreshes the dirty state for every
        // checkbox click.
        fieldsTable.addListener(SWT.Selection, evt -> {
            if (evt.detail == SWT.CHECK) {
                syncFieldSelection();
                refreshDirty();
            }
        });

        // Ties the executor's lifetime to the table, so no new schema loads start after the tab's
        // widgets are disposed.
        fieldsTable.addDisposeListener(event -> executorService.shutdown());
    }

    /**
     * Builds the preview section inside the sash, with a header whose down arrow and mouse
     * listeners are created with this tab.
     */
    private void createPreviewTable(Composite resultsSection) {
        Composite previewSection = new Composite(resultsSection, SWT.NONE);
        previewSection.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(8, 8, 0, 8).create());
        previewSection.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false)
                .align(SWT.FILL, SWT.CENTER).create());

        Composite previewSectionContainer = new Composite(previewSection, SWT.BORDER);
        previewSectionContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        previewSectionContainer.setLayout(GridLayoutBuilder.fillDefaults().create());

        Composite previewHeader = new Composite(previewSectionContainer, SWT.NONE);
        Layout headerLayout = GridLayoutBuilder.fillDefaults().numColumns(2).extendedMargins(0, 0, 0, 1).create();
        previewHeader.setLayout(headerLayout);
        previewHeader.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false)
                .align(SWT.FILL, SWT.CENTER).create());
        previewHeader.addMouseListener(new OutputHeaderMouseListener(this));
        // Draws only one edge of the header's border, separating it from the preview table.
        previewHeader.addPaintListener(event -> SwtUtils.paintBorder(event.gc, previewHeader, false, true, false, false));

        Label description = new Label(previewHeader, SWT.NONE);
        description.setText("Output preview");
        description.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).create());
        description.addMouseListener(new OutputLabelMouseListener(this));

        ToolBar previewToolBar = (ToolBar) ToolBarFactory.PREVIEW_BAR.create(previewHeader);

        // down arrow
        ToolItem mongoViewCollection = new ToolItem(previewToolBar, SWT.PUSH);
        mongoViewCollection.setImage(IconFactory.load(IconName.ExpandDown));
        mongoViewCollection.addSelectionListener(new ExpandPreviewListener(this));

        Composite previewGroup = new Composite(previewSectionContainer, SWT.NONE);
        previewGroup.setLayout(GridLayoutBuilder.swtDefaults().create());
        previewGroup.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        this.outputPreview = new PreviewTable(previewGroup, SWT.NONE);
        outputPreview.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
    }

    /**
     * The label update and unsaved marker run later on the UI thread, while the preview job is
     * restarted at once on the calling thread.
     */
    @Override
    public void onRefresh(Object refresher) {
        SwtUtils.runLater(() -> {
            markUnsaved();
            MaskingRuleWrapper ruleWrapper = importUnit.getTarget().getMaskingItem().getRule();
            updateMaskLabel(ruleWrapper);
        });
        startMaskingJob();
    }

    /**
     * The listener is removed when the tab is disposed, so the masking item does not keep calling
     * a closed tab.
     */
    private void bindMaskingTab(MaskingItem item) {
        item.addListener(maskingListener);
        this.addDisposeListener(event -> item.removeListener(maskingListener));
    }

    @Override
    public TaskModel getTaskSelector() {
        return this.taskSelector;
    }

    private Table getFieldsTable() {
        return fieldsTable;
    }

    /**
     * The source connection is closed on a separate thread so a slow close does not block the UI
     * during disposal.
     */
    @Override
    public void dispose() {
        new Thread(this::closeConnection).start();
        super.dispose();
    }

    /**
     * Prompts to save only when there are unsaved changes.
     */
    @Override
    public void onEvent(PromptResult result) {
        if (unsavedChanges) {
            CloseTabPrompt.promptSave(this, result, taskSelector);
        }
    }

    /**
     * An unsaved close asks before discarding and returns false if the user refuses; otherwise the
     * tab item is disposed and true is returned.
     */
    @Override
    public boolean confirmClose(boolean saved) {
        if (!saved) {
            boolean ok = confirmDiscard();
            if (!ok) {
                return false;
            }
        }

        tabItemWrapper.getItem().dispose();
        return true;
    }

    /**
     * Writes the "importUnit", "unsavedChanges", "taskName", "taskId" and "importJobId" keys that
     * the StateMap constructor reads, plus the target location and connection entries.
     */
    public StateMap buildState() {
        StateMap map = new StateMap();
        putCommonState(map);
        putImportUnit(map);
        putUnsavedFlag(map);
        putTarget(map);
        putTaskName(map);
        putTaskId(map);
        putConnectionState(map);
        map.put("importJobId", importTask.getJobId());

        if (targetConnection != null) {
            map.put("targetConnectionId", targetConnection.getId());
        }
        return map;
    }

    /**
     * The target is saved only when both database and collection are set.
     */
    private void putTarget(StateMap map) {
        if (importUnit.getTargetDatabase() == null || importUnit.getTargetCollection() == null) {
            return;
        }

        map.put("targetDatabase", importUnit.getTargetDatabase());
        map.put("targetCollection", importUnit.getTargetCollection());
    }

    private void putImportUnit(StateMap map) {
        map.put("importUnit", importUnit.toMap());
    }

    private void putUnsavedFlag(StateMap map) {
        map.put("unsavedChanges", unsavedChanges);
    }

    /**
     * A task that has never been saved has no name, so the key is left out and the lookup by name
     * gets null.
     */
    private void putTaskName(StateMap map) {
        if (taskSelector.getName() == null) {
            return;
        }
        map.put("taskName", taskSelector.getName());
    }

    /**
     * Likewise, an unsaved task has no id and writes no "taskId".
     */
    private void putTaskId(StateMap map) {
        if (taskSelector.getId() == null) {
            return;
        }
        map.put("taskId", taskSelector.getId());
    }

    private void refreshMaskLabel() {
        MaskingRuleWrapper ruleWrapper = importUnit.getTarget().getMaskingItem().getRule();
        updateMaskLabel(ruleWrapper);
    }

    /**
     * Expects the Boolean that putUnsavedFlag wrote under the same key.
     */
    private void loadUnsavedFlag(StateMap map) {
        unsavedChanges = (Boolean) map.get("unsavedChanges");
    }

    /**
     * Passes the target mirrored by setTarget, which clearTarget may have reset to null database
     * and collection.
     */
    @Override
    public void save() {
        if (!canSave()) {
            return;
        }
        AppWindow.getCurrent().saveTarget(targetConnection, targetDatabase, targetCollection);
    }

    /**
     * Each call builds a fresh StateMap from the current settings.
     */
    @Override
    public ComponentState getState() {
        return buildState();
    }
}
