/*
 * Edits one SQL-to-document migration job in a tab, keeping the job being edited (currentJob)
 * beside a snapshot of the last saved version (savedJob); the two are compared through toMap(true)
 * to mark the tab title dirty. Units come from chosen SQL tables, a custom query or a model file,
 * and the first two warm the schema cache on a single-thread background executor before units are
 * created on the UI thread through SwtUtils.asyncExec. The source SqlConnection and its
 * SchemaCache are set together in onConnected and cleared together in disconnect, and every open
 * UnitTab is told when they change. Running copies the units, validates them against the target
 * connection and hands them to SqlExporter. captureState writes the tab to an ArgumentMap that the
 * restoring constructor reads back.
 */
package t3.eldanex.gui.sqlmigration;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipError;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.license.upsell.UpsellDialog;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenItemTabs;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.jdbc.ForeignKey;
import t3.sqlnosql.connection.SqlConnection;
import app.task.Task;
import app.task.TaskRegistry;
import app.task.ui.AppAction;
import app.task.ui.ConfirmDialogs;
import app.task.ui.ConfirmationType;
import app.task.ui.CloseTabPrompt;
import t3.tasks.ui.TaskEditorTab;
import app.task.ui.TaskBuilder;
import app.task.ui.TaskModel;
import app.task.ui.TaskToolBar;
import app.task.ui.TaskToolbarBuilder;
import app.utils.ConnectionSyncing;
import app.utils.DateFormatter;
import app.utils.ExternalLinks;
import app.utils.Feature;
import app.utils.FileFilters;
import app.utils.FutureCallbacks;
import app.utils.FeatureFlags2;
import app.utils.ListFilter;
import app.utils.NamedThread;
import app.utils.PromptResult;
import t3.utils.state.StatefulComponent;
import app.utils.UnsavedChangesAware;
import app.utils.XmlSerializer;
import app.utils.connman.CancelCallback;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ProgressDialog;
import t3.utils.export.ui.SourcePanel;
import t3.utils.export.target.ConnectionMessages;
import t3.utils.export.target.TargetConnectionSelector;
import t3.utils.gui.ClosableComponent;
import app.utils.gui.dialogs.MessageBox;
import app.utils.gui.dialogs.MessageBoxes;
import app.utils.gui.dialogs.MessageIcon;
import t3.utils.migration.ErrorMessage;
import t3.utils.migration.HackoladeUnit;
import t3.utils.migration.ImportUnit;
import t3.utils.migration.MigrationJob;
import t3.utils.migration.QuerySource;
import t3.utils.migration.SchemaCache;
import t3.utils.migration.TableSource;
import t3.utils.migration.UnitBuilder;
import t3.utils.migration.UnitList;
import t3.utils.migration.UnitSource;
import t3.utils.migration.UnitType;
import t3.utils.migration.validation.DefaultValidation;
import t3.utils.validation.ErrorList;
import t3.utils.validation.Validator;
import t3.utils.sqlexport.SqlExporter;
import t3.utils.state.ComponentState;
import t3.utils.swt.ShellTabFolder;
import t3.task.SqlMigrationTask;
import app.utils.connman.ConnectionHandle;
import t3.utils.swt.FileDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SaveFileDialog;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.swt.tabs.BaseTab;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.TabItemWrapper;
import t3.utils.syntax.SyntaxLanguage;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.tutorial.TutorialType;

/**
 * Migration tab that provides a flat view for import units
 *
 */
public final class SqlImportTab
        extends BaseTab
        implements TaskEditorTab, StatefulComponent, UnsavedChangesAware, ClosableComponent, ConnectionSyncing {

    /**
     * Wraps the DocWriter hosting this tab; refreshTitle writes the task name into it with a
     * trailing "*" while changes are unsaved, and close() ends the tab by disposing it.
     */
    private TabItemWrapper tabItem;

    /**
     * Built in buildUi, which wires this tab's save, run, import, export and close methods into
     * it; while its name is null the title is never marked dirty and hasUnsavedChanges stays
     * false.
     */
    TaskModel task;

    /**
     * Re-laid out whenever the source panel shows or clears a connection, so the panel's new size
     * takes effect.
     */
    Composite layoutHost;

    /**
     * Shows the descriptor of the connected source in onConnected and is cleared in disconnect.
     */
    SourcePanel sourcePanel;

    /**
     * Item 0 is the Overview tab and later items host UnitTabs; saveOpenTabs skips index 0 on that
     * basis, and openMappings rebuilds the Overview tab first so the order holds.
     */
    private ShellTabFolder tabFolder;

    private OverviewPanel overviewPanel;

    /**
     * This item and the next two are enabled only while sqlConnection is non-null; onConnected and
     * disconnect re-evaluate that on the UI thread.
     */
    ToolItem importTablesItem;

    ToolItem importHackoladeItem;

    ToolItem customQueryItem;

    /**
     * Its structured selection drives every "selected units" action; its elements are cast to
     * ImportUnit in getSelectedUnits.
     */
    CheckboxTableViewer unitTable;

    /**
     * The SQL connection (might be null if disconnected)
     */
    SqlConnection sqlConnection;

    /**
     * The DBMS metadata or null if disconnected
     */
    volatile SchemaCache schemaCache;

    /**
     * The name of the database to which the migration task is applied. If the source
     * is a SQL query, table refs representing the query will have their database
     * name set to this one.
     * <p>
     * If null, the database name is determined individually for each source table.
     */
    private String databaseName;

    /**
     * The connection it holds is the target passed to currentJob.validate before every run and for
     * the validation lists the task model shows.
     */
    TargetConnectionSelector connectionSelector;

    /**
     * Current migration job being edited
     */
    MigrationJob currentJob;

    /**
     * Last saved form of the job; while it is null hasUnsavedChanges returns false, so a new tab
     * counts as clean until its first save sets it in the onSaved callback.
     */
    private MigrationJob savedJob = null;

    /**
     * Editors for the units that are currently open within tabs
     */
    private final Map<ImportUnit, UnitTab> unitTabs = new HashMap<>();

    /**
     * Used to prefetch schema information
     */
    private volatile ListenableFuture prefetchFuture;

    /**
     * Signals whether the tab is busy prefetching information
     */
    private volatile boolean prefetching;

    private static final String TAB_NAME = "MigrationFromSqlTab";

    /**
     * Creates the tab initially
     *
     * @param parent  the parent container
     * @param tabItem the container tab item
     * @param taskId  the id of the task (can be null)
     * @param name    the name of the DB
     * @return the newly created tab
     */
    public static SqlImportTab create(Composite parent, DocWriter tabItem, UUID taskId, String name) {

        // A new tab starts from an empty job that takes the task id when one is given;
        // createWithSaved then gets a null savedJob, so the tab counts as clean until it is first
        // saved.
        MigrationJob job = new MigrationJob();
        if (taskId != null) {
            job.setId(taskId);
        }
        return createWithSaved(parent, tabItem, job, null, null, name);
    }

    /**
     * Creates the tab using the specified definition (task/job or bookmark)
     *
     * @param parent     the parent container
     * @param tabItem    the container tab item
     * @param job        the migration job
     * @param definition the definition to use
     * @return the newly created tab
     */
    public static SqlImportTab createForJob(Composite parent, DocWriter tabItem, MigrationJob job, SqlMigrationTask definition) {

        // The edited job and the saved snapshot are each taken from copy(), and hasUnsavedChanges
        // compares them through toMap(true).
        MigrationJob jobCopy = job.copy();
        // The first unit's database becomes the tab's databaseName; with no units it stays null,
        // and createUnitFor then picks the database per table.
        String db = jobCopy.getUnits().isEmpty() ? null : jobCopy.getUnits().get(0).getDatabase();
        return createWithSaved(parent, tabItem, jobCopy, jobCopy.copy(), definition, db);
    }

    /**
     * Creates the tab using the specified definition (task/job, bookmark or legacy
     * mapping)
     *
     * @param parent     the parent container
     * @param tabItem    the container tab item
     * @param job        the current job
     * @param savedJob   the job from the existing definition (can be null)
     * @param definition the definition to use
     * @param name       the name of the DB
     * @return the newly created tab
     */
    public static SqlImportTab createWithSaved(Composite parent, DocWriter tabItem, MigrationJob job, MigrationJob savedJob, SqlMigrationTask definition,
                                               String name) {

        // selectDb is true here, so the constructor itself reconnects the source and resolves the
        // target; the restoring constructor passes false and resolves both from the captured state
        // instead.
        SqlImportTab sqlImportTab = new SqlImportTab(parent, tabItem, job, savedJob, definition, name, true);
        sqlImportTab.initialize();
        TutorialType.MIGRATION_FROM_SQL.getInAppTutorial(tabItem.getParentFolder());
        return sqlImportTab;
    }

    private SqlImportTab(Composite parent,
                         DocWriter tabItem,
                         MigrationJob job,
                         MigrationJob savedJob,
                         SqlMigrationTask definition,
                         String name,
                         boolean selectDb) {

        // The super constructor is called with SWT.NONE and a null third argument.
        super(parent, SWT.NONE, null);
        this.tabItem = new TabItemWrapper(tabItem);

        // When the tab moves to another folder, the task model gets that folder's shell so its
        // dialogs open over the right window; task is assigned later in buildUi, before any such
        // move can fire this listener.
        tabItem.addParentChangeListener(((oldItem, newItem) -> task.setShell(newItem.getParentFolder().getShell())));

        // databaseName, currentJob and savedJob are set before buildUi because the task callbacks
        // and overview built there read them.
        databaseName = name;
        bindConnectionId(job.getTargetConnectionId());
        currentJob = job;
        this.savedJob = savedJob;
        buildUi(definition);
        // Source and target connections are looked up only when the job names them; the source
        // attempt shows an error box if its id is unknown.
        if (selectDb) {
            if (job.getSourceConnectionId() != null) {
                reconnectSource(false);
            }

            UUID targetId = job.getTargetConnectionId();
            if (targetId != null) {
                resolveConnection(targetId, (Consumer<ConnectionHandle>) connection -> connectionSelector.setConnection(connection), "target");
            }
        }
    }

    /**
     * Restores the tab from a previously captured state
     *
     * @param state        the captured state
     * @param deserializer the deserializer
     */
    SqlImportTab(ArgumentMap state, t3.utils.state.ArgumentMap deserializer) {

        // The task definition is looked up by the captured id and name; when the lookup returns
        // null the task model gets no id or name, and the register step below is skipped.
        this((Composite) deserializer.get("parent"),
             (DocWriter) deserializer.get("tabItem"),
             MigrationJob.fromMap((Map) state.get("job")),
             state.get("savedJob") != null ? MigrationJob.fromMap((Map) state.get("savedJob")) : null,
             (SqlMigrationTask) TaskRegistry.getInstance().find((UUID) state.get("taskId"), (String) state.get("taskName")),
             (String) state.get("database"),
             false);

        Task task = TaskRegistry.getInstance().find((UUID) state.get("taskId"), (String) state.get("taskName"));
        if (task != null) {
            OpenItemTabs.getInstance().register(this, task.getId());
        }

        // Run once everything is restored, so a restored job that differs from the restored
        // savedJob shows the "*" marker at once.
        refreshTitle();

        // restore the open tabs
        restoreOpenTabs(state);

        // Unboxed straight to int, so captureState must always have written this entry.
        int selectedTabIdx = (int) state.get("selectedTabIndex");
        tabFolder.setSelection(selectedTabIdx);

        // The target connection comes from the captured connection state, while the source
        // reconnect below is deferred through whenReady and runs quietly.
        resolveSavedConnection(state, (Consumer<ConnectionHandle>) connection -> connectionSelector.setConnection(connection), "target");
        // quiet is true, so an unknown source id after a restore is skipped without a message box.
        whenReady(() -> reconnectSource(true));
    }

    /**
     * The source id is read now, but the known-id check and the load run later on the UI thread; a
     * successful load calls onConnected on the UI thread, and a failed one clears the connection
     * state before showing the error.
     */
    private void reconnectSource(boolean quiet) {

        AppWindow window = AppWindow.getInstance();
        UUID uuid = currentJob.getSourceConnectionId();
        SwtUtils.asyncExec(() -> {
            // A job without a source connection needs no reconnect.
            if (uuid == null) {
                return;
            }

            if (!ConnectionManager.getInstance().isKnown(uuid)) {
                if (!quiet) {
                    MessageBoxes.showError(AppWindow.getShell(), ConnectionMessages.notFoundTitle("source SQL"), ConnectionMessages.notFoundMessage("source SQL"));
                }
            } else {
                window.loadConnection(uuid,
                     connection -> SwtUtils.asyncExec(this, (Runnable) () -> onConnected(connection)),
                     e -> SwtUtils.asyncExec(this, (Runnable) () -> {
                         // Clears the connection, cache and live id before the error box, so the
                         // tab is left in its disconnected state.
                         disconnect();
                         MessageBoxes.showError(AppWindow.getShell(), ConnectionMessages.connectFailedTitle("source SQL"), ConnectionMessages.connectFailedMessage("source SQL"));
                     }));
            }
        });
    }

    @Override
    public void discardSavedState() {

        // The saved snapshot becomes an empty job, so a named task whose current job has any
        // content now compares as changed.
        savedJob = new MigrationJob();
        refreshTitle();
    }

    @Override
    public boolean isReadOnly() {

        return false;
    }

    /**
     * Called after every edit; for example, a task named "Orders" shows "Orders*" once a unit is
     * added and "Orders" again after a save.
     */
    final void refreshTitle() {

        if (task.getName() != null) {
            DocWriter item = tabItem.getTabItem();
            if (hasUnsavedChanges()) {
                item.setText(task.getName() + "*");
            } else {
                item.setText(task.getName());
            }
        }
        refreshDirty();
    }

    /**
     * All three conditions must hold: a saved snapshot exists, the task has a name, and the two
     * jobs' toMap(true) forms differ.
     */
    public boolean hasUnsavedChanges() {

        return savedJob != null &&
               task.getName() != null &&
               !savedJob.toMap(true).equals(currentJob.toMap(true));
    }

    private void buildUi(SqlMigrationTask definition) {

        // The numbers passed to margins set the outer spacing of the tab's grid layout.
        Layout layout = GridLayoutBuilder.forTab()
                .margins(8, 8, 0, 5)
                .build();
        setLayout(layout);

        // copy metadata from the definition (if present)
        UUID taskId = definition != null ? definition.getId() : null;
        String taskName = definition != null ? definition.getName() : null;
        UUID taskReference = definition != null ? definition.getParentId() : null;

        // Each callback routes a task action back into this tab: validation builds the error
        // lists, onSave builds the definition, runConfirmation and onRun drive execution, and
        // onClose calls close(boolean).
        task = new TaskBuilder()
                .id(taskId)
                .name(taskName)
                .referenceId(taskReference)
                .type(AppAction.MIGRATION_FROM_SQL)
                .validation((Supplier<List<String>>) this::getValidationErrors)
                .selectionValidation(this::getSelectionValidationErrors)
                .shell(getShell())
                .onSave((BiFunction<String, Boolean, SqlMigrationTask>) this::saveDefinition)
                .onSaveSelection((Function<String, SqlMigrationTask>) this::saveSelectionDefinition)
                .onSaved((Consumer<SqlMigrationTask>) saved -> {
                    // After a save, the snapshot is refreshed from the saved task's job so that
                    // the dirty comparison starts over from what was just stored.
                    savedJob = saved.getJob().copy();
                    DocWriter item = tabItem.getTabItem();
                    // The save can finish after the tab has been closed, so the title is only set
                    // while the item is still alive.
                    if (!item.isDisposed()) {
                        item.setText(task.getName());
                    }

                    // Registered under the saved task's id, the same step the restoring
                    // constructor takes for a found task.
                    OpenItemTabs.getInstance().register(this, saved.getId());
                    refreshDirty();
                })
                .runConfirmation(this::confirmRunAll)
                .runSelectedConfirmation(this::confirmRunSelected)
                .onRun(this::runAll)
                .onRunSelected(this::runSelected)
                .onExport(this::saveMappings)
                .onImport(this::openMappings)
                .unsavedChanges(this::hasUnsavedChanges)
                .tabItem(tabItem)
                .onClose((Function<Boolean, Boolean>) this::close)
                .build();

        Composite header = new Composite(this, SWT.NONE);
        header.setLayoutData(GridDataBuilder.horizontal()
                                  .align(SWT.FILL, SWT.FILL)
                                  .grab(true, false)
                                  .build());

        header.setLayout(GridLayoutBuilder.forRow()
                              .margins(0, 0, 0, 5)
                              .columns(2)
                              .build());

        TaskToolbarBuilder taskui = new TaskToolbarBuilder()
                .withLabel("Run migration")
                .withSelectionRun("Run selected units");

        TaskToolBar taskRunControls = taskui.create(header, SWT.NONE, task);
        taskRunControls.setLayoutData(GridDataBuilder.create()
                                              .grab(true, false)
                                              .align(SWT.FILL, SWT.FILL)
                                              .indent(0, 5)
                                              .build());

        // The run controls can change size, so the whole tab is laid out again, but only while it
        // is still alive.
        taskRunControls.addListener(() -> {
            if (!isDisposed()) {
                layout(true, true);
            }
        });

        ToolBar toolbar = (ToolBar) ToolBarFactory.DEFAULT.createBar(header);
        toolbar.setLayoutData(GridDataBuilder.create()
                                      .align(SWT.END, SWT.FILL)
                                      .indent(0, 5)
                                      .build());

        toolbar.setLayout(GridLayoutBuilder.forToolBar()
                                  .build());

        // build the tab folder
        tabFolder = SwtUtils.createTabFolder(this);
        tabFolder.setLayoutData(GridDataBuilder.create()
                                        .grab(true, true)
                                        .build());
        // The Overview tab is added first so it sits at index 0; the selection listener added next
        // refreshes the unit table when the user switches tabs.
        CTabItem overviewTab = tabFolder.addTab("Overview", createOverviewTab(tabFolder));
        tabFolder.addSelectionListener(new UnitTableRefreshListener(this));
        tabFolder.setSelection(overviewTab);
        overviewPanel = new OverviewPanel(this);
        unitTable.refresh();

        // If a connection is already present, onConnected runs again to enable the toolbar items
        // and prefetch the units' schemas.
        if (sqlConnection != null) {
            onConnected(sqlConnection);
        }
    }

    private Composite createOverviewTab(Composite parent) {

        return new OverviewContent(this, parent, SWT.NONE);
    }

    @Override
    public TaskModel getTaskModel() {

        return task;
    }

    /**
     * Flow: feature check, connection check, table dialog, schema prefetch in the background, then
     * units are created on the UI thread only after the prefetch succeeds.
     */
    final void importSqlTables() {

        if (!FeatureFlags2.isAllowed(getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        if (sqlConnection == null) {
            return;
        }

        // prompt for the tables to import
        TableSelectionDialog dialog = new TableSelectionDialog(getShell(), sqlConnection, true);
        dialog.setTitle("Select tables to import");
        if (dialog.open() != Window.OK) {
            return;
        }

        // create one unit per table and add them to the job
        final List<TableRef> list = dialog.getSelectedTables()
                .stream()
                .map(table -> new TableRef(table.getCatalog(), table.getSchema(), table.getName()).normalized())
                .collect(Collectors.toList());

        // prime the schema cache
        ListenableFuture future = prefetchSchemas(list, Collections.emptyList());
        FutureCallbacks.addCallback(future,
                         (Consumer<Void>) v -> SwtUtils.asyncExec(this, (Runnable) () -> {
                             try {
                                 // An exception from one table ends the loop; units already added
                                 // stay in the job and the error is shown.
                                 for (TableRef table : list) {
                                     ImportUnit unit = createUnitFor(table);
                                     currentJob.addUnit(unit);
                                 }
                                 unitTable.refresh();
                                 refreshTitle();
                             } catch (Exception e) {
                                 MessageBoxes.showError(getShell(), "Error", e);
                             }
                         }),
                         (Consumer<Throwable>) e -> {
                             // pre-fetching is best effort; only log the error
                             Logger.error(e);
                         });
    }

    /**
     * Unlike importSqlTables, this path never reads sqlConnection or schemaCache; the units come
     * entirely from the parsed file.
     */
    final void importHackoladeFile() {

        if (!FeatureFlags2.isAllowed(getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        File hackoladeFile = new FileDialog(getShell(), "Open Hackolade JSON")
                .filters(FileFilters.HACKOLADE_JSON, FileFilters.ALL_FILES)
                .chooseFile();
        if (hackoladeFile == null) {
            return;
        }

        // The file is parsed on a background thread; units are added on the UI thread only if
        // parsing succeeds.
        final ListenableFuture<List<HackoladeUnit>> future = loadHackoladeFile(hackoladeFile);
        FutureCallbacks.addCallback(future,
                         (Consumer<List<HackoladeUnit>>) list -> SwtUtils.asyncExec(this, (Runnable) () -> {
                             try {
                                 for (HackoladeUnit hackoladeUnit : list) {
                                     // Each parsed entry becomes a unit of UnitType.HACKOLADE
                                     // whose database, collection and mapping are taken from that
                                     // entry unchanged.
                                     ImportUnit unit = new ImportUnit(UnitType.HACKOLADE);
                                     unit.setDatabase(hackoladeUnit.getDatabase());
                                     unit.setCollection(hackoladeUnit.getCollection());
                                     unit.setMapping(hackoladeUnit.getMapping());
                                     currentJob.addUnit(unit);
                                 }
                                 unitTable.refresh();
                                 refreshTitle();
                                 AiHelperTelemetry.INSTANCE.logHackoladeSqlMigrationFileAdded();
                             } catch (Exception e) {
                                 MessageBoxes.showError(getShell(), "Error while import unit creation", e);
                             }
                         }),
                         (Consumer<Throwable>) e -> {
                             Logger.error("Error while importing the Hackolade model", e);
                         });
    }

    private ListenableFuture<List<HackoladeUnit>> loadHackoladeFile(File hackoladeFile) {

        // The progress dialog is handed to the importer, which runs on the executor's thread.
        ProgressDialog progressDialog = new ProgressDialog(getShell());
        progressDialog.init(null, null);
        progressDialog.setMessage("Importing migration units from the Hackolade file...");

        // A fresh single-thread executor is used per load and shut down right after submit;
        // shutdown lets the submitted task finish and then ends the thread.
        ListeningExecutorService es1 = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(NamedThread.factory("Processing Hackolade file")));

        ListenableFuture<List<HackoladeUnit>> future = es1.submit(new HackoladeImporter(this, progressDialog, hackoladeFile));
        es1.shutdown();

        return future;
    }

    final void addCustomQuery() {

        if (!FeatureFlags2.isAllowed(getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        // The dialog receives this tab as its first argument and is built with the warning text
        // that adding the unit runs the query at once.
        new CustomQueryDialog(this,
                              getShell(),
                              "Add custom SQL query",
                              SyntaxLanguage.SQL,
                              true,
                              "Adding this import unit will immediately execute the query. Use of destructive"
                              + " statements (e.g. ALTER, DELETE, DROP, INSERT, UPDATE) may lead to data loss.")
                .open();
    }

    /**
     * Fetches the metadata of requested tables and pre-populates the schema cache.
     *
     * @param tableRefs a set of tables to fetch metadata for
     * @param queries   a set of SQL queries to fetch schemas for
     * @return a future containing the call's result
     */
    final ListenableFuture prefetchSchemas(List<TableRef> tableRefs, List<String> queries) {

        // Progress dialog, prefetcher and executor are new for each call, so several prefetches
        // can be running at once; prefetchMetadata alone guards against overlap.
        ProgressDialog progressDialog = new ProgressDialog(getShell());
        progressDialog.init(null, null);
        progressDialog.setMessage("Fetching table schemas...");

        // The prefetcher receives the schemaCache present now; a reconnect later replaces the
        // field but not this reference.
        final SchemaPrefetcher prefetcher = new SchemaPrefetcher(schemaCache, tableRefs, queries, progressDialog);
        // Cancel only sets a flag the prefetcher reads; the returned future itself is not
        // cancelled by the dialog.
        progressDialog.setCancelCallback((CancelCallback) () -> prefetcher.cancelled = true);

        ListeningExecutorService es1 = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(NamedThread.factory("SQL Import GUI - prefetch table schemas")));
        ListenableFuture future = es1.submit(prefetcher);
        es1.shutdown();

        return future;
    }

    /**
     * Prefetches the metadata needed by the specified units.
     * <p>
     * The callback is only invoked if the metadata fetch succeeds.
     *
     * @param units    the units to process
     * @param callback the callback to be invoked upon success
     */
    synchronized void prefetchMetadata(UnitList units, Runnable callback) {

        // Metadata can only be fetched through a live connection, so the user is told and the
        // callback never runs.
        if (sqlConnection == null) {
            MessageBoxes.showInfo(getShell(), "Not connected", "No active SQL connection available. Please connect to a SQL database first.");
            return;
        }

        // Together with synchronized, this flag allows one metadata fetch at a time; a second
        // request while busy is refused with a message rather than queued.
        if (prefetching) {
            MessageBoxes.showInfo(getShell(), "Busy", "The tab is still busy gathering table metadata");
            return;
        }

        final ListeningExecutorService es1 = MoreExecutors.listeningDecorator(
                Executors.newSingleThreadExecutor(NamedThread.factory("SqlImportTab - Pre-fetching table metadata")));

        // The flag is set before submit so an overlapping call sees it; both callbacks clear it,
        // on the callback thread, before posting their UI work.
        prefetching = true;
        prefetchFuture = es1.submit(() -> {
            // Progress text is produced on the worker thread and shown on the UI thread.
            loadTableMetadata(units, progress -> SwtUtils.asyncExec(this, (Runnable) () -> overviewPanel.showProgress(progress)));
            return null;
        });
        es1.shutdown();

        // The future is kept in prefetchFuture so that closeConnection and openMappings can cancel
        // it.
        FutureCallbacks.addCallback(prefetchFuture,
                         (Consumer<Void>) v -> {
                             prefetching = false;
                             SwtUtils.asyncExec(this, (Runnable) () -> {
                                 overviewPanel.hideProgress();
                                 // The caller's callback runs on the UI thread and only after a
                                 // successful fetch.
                                 callback.run();
                             });
                         },
                         (Consumer<Throwable>) e -> {
                             prefetching = false;

                             SwtUtils.asyncExec(this, (Runnable) () -> {
                                 overviewPanel.hideProgress();
                                 // A cancellation from closeConnection or openMappings is
                                 // expected, so it only hides the progress bar without logging or
                                 // an error box.
                                 if (!(e instanceof CancellationException)) {
                                     Logger.error(e);
                                     MessageBoxes.showError(getShell(), "Error", e);
                                 }
                             });
                         });
    }

    /**
     * Prefetches the schemas of tables referenced in the job.
     *
     * @param job      the list of units to fetch schemas for
     * @param progress a progress callback that is called during metadata retrieval
     */
    private void loadTableMetadata(UnitList job, Consumer<String> progress) {

        // With no cache (disconnected) nothing is loaded and the method returns normally, so
        // prefetchMetadata still runs its callback.
        if (schemaCache == null) {
            return;
        }

        List<? extends UnitSource> list = job.getSources();

        // prefetch the tables
        List<TableSource> tableSources = ListFilter.filterByType(list, TableSource.class);
        // The foreign keys of every unit table are collected here so that the third pass can load
        // related tables that have no unit of their own.
        List<ForeignKey> foreignKeys = new ArrayList<>();
        for (TableSource tableSource : tableSources) {
            TableRef table = tableSource.getTableRef();
            // Progress is reported only for tables not yet cached, but loadTable is called either
            // way and the cache decides whether to fetch.
            if (!schemaCache.isTableCached(table)) {
                progress.accept("Loading schema for " + table.getQualifiedName() + "...");
            }
            schemaCache.loadTable(table);

            if (!schemaCache.areForeignKeysCached(table)) {
                progress.accept("Loading foreign keys for " + table.getQualifiedName() + "...");
            }
            // Example: a unit for "orders" with a foreign key to "customers" adds that key here,
            // and the pass below then loads "customers".
            foreignKeys.addAll(schemaCache.getForeignKeys(table));
        }

        // prefetch custom SQL queries
        List<QuerySource> querySources = ListFilter.filterByType(list, QuerySource.class);
        for (QuerySource querySource : querySources) {
            final String query = querySource.getQuery();

            if (!schemaCache.isQueryCached(query)) {
                progress.accept("Loading schema for query: " + query + "...");
            }
            schemaCache.loadQuery(query);
        }

        // prefetch the FK tables
        List<TableRef> fkTables = new ArrayList<>();
        // Both ends of every key are added, so the list can hold duplicates and the unit tables
        // themselves; those are already cached by then, so no further progress message appears for
        // them.
        for (ForeignKey foreignKey : foreignKeys) {
            fkTables.add(foreignKey.getSourceTable().normalized());
            fkTables.add(foreignKey.getTargetTable().normalized());
        }

        for (TableRef table : fkTables) {
            if (!schemaCache.isTableCached(table)) {
                progress.accept("Loading schema for " + table.getQualifiedName() + "...");
            }
            schemaCache.loadTable(table);
        }
    }

    /**
     * Only units without a tab get a new one; the last unit in the selection becomes the active
     * tab whether or not its tab was new.
     */
    final void openSelectedUnits() {

        if (!FeatureFlags2.isAllowed(getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        List<ImportUnit> list = getSelectedUnits();
        if (list.isEmpty()) {
            return;
        }

        // only open tabs that don't exist
        for (ImportUnit unit : list) {
            // unitTabs is keyed by the unit, so a unit whose tab is already open is not opened
            // twice.
            if (!unitTabs.containsKey(unit)) {
                openUnitTab(unit);
            }
        }

        // set as active the last selected unit
        ImportUnit unit = list.get(list.size() - 1);
        UnitTab unitTab = unitTabs.get(unit);
        // The unit's tab item is looked up by its control; if none is found, the current selection
        // is kept.
        CTabItem item = findTabItem(tabFolder, unitTab);
        if (item != null) {
            tabFolder.setSelection(item);
        }

        refreshTitle();
    }

    /**
     * Puts a UnitTab inside a closable tab item, keeps unitTabs in step with the tab's life, and
     * keeps the title, unit table and dirty marker current as the unit is edited.
     */
    private void openUnitTab(ImportUnit unit) {

        UnitTab unitTab = new UnitTab(tabFolder, unit, this);
        CTabItem item = SwtUtils.createTabItem(tabFolder, SWT.NONE);
        item.setShowClose(true);
        // Every edit made in the unit tab renames its tab item, redraws the unit table and
        // refreshes the dirty marker.
        unitTab.setChangeListener(() -> {
            updateTabTitle(unit);
            unitTable.refresh();
            refreshTitle();
        });
        item.setControl(unitTab);
        // Stored before the dispose listener is added; closing the item removes the entry by
        // value, so a later open creates a fresh tab.
        unitTabs.put(unit, unitTab);
        item.addDisposeListener(event -> {
            unitTabs.values()
                    .remove(unitTab);
            // refreshDirty runs only while the main window is open, so tabs disposed during
            // shutdown skip it.
            if (AppWindow.getInstance()
                    .isOpen()) {
                refreshDirty();
            }
        });
        updateTabTitle(unit);
    }

    final void bulkEditSelected() {

        // The dialog is opened before the selection is read, and the chosen values are applied to
        // whatever units are selected once it returns OK.
        BulkEditDialog bulkEdit = new BulkEditDialog(getShell());
        bulkEdit.setTitle("Bulk edit import units");
        if (bulkEdit.open() != Window.OK) {
            return;
        }

        // apply changes to units
        List<ImportUnit> list = getSelectedUnits();
        // A blank database, a null write mode or a null enabled value leaves that property as it
        // was; for example, choosing only "disabled" changes enabled on every selected unit and
        // nothing else.
        if (StringUtils.isNotBlank(bulkEdit.getDatabase())) {
            list.forEach(unit -> unit.setDatabase(bulkEdit.getDatabase()));
        }
        if (bulkEdit.getWriteMode() != null) {
            list.forEach(unit -> unit.setWriteMode(bulkEdit.getWriteMode()));
        }
        if (bulkEdit.getEnabled() != null) {
            list.forEach(unit -> unit.setEnabled(bulkEdit.getEnabled()));
        }

        unitTable.refresh();
        refreshTitle();
    }

    final void deleteSelected() {

        if (!MessageBoxes.confirm(getShell(),
                            "Delete import units",
                            "This action will permanently delete the selected import units.\n\nAre you sure you want to proceed?")) {
            return;
        }

        // Units are removed from the job first, then their open tabs are disposed, whose dispose
        // listeners also drop the unitTabs entries.
        List<ImportUnit> list = getSelectedUnits();
        for (ImportUnit unit : list) {
            currentJob.removeUnit(unit);
        }
        for (ImportUnit unit : list) {
            UnitTab unitTab = unitTabs.get(unit);
            if (unitTab != null) {
                CTabItem item = findTabItem(tabFolder, unitTab);
                if (item != null) {
                    item.dispose();
                }
            }
        }
        unitTable.refresh();
        refreshTitle();
    }

    /**
     * Every element of the table's selection is cast to ImportUnit, so the table must hold only
     * units.
     */
    final List<ImportUnit> getSelectedUnits() {

        return ((List<?>) unitTable.getStructuredSelection()
                .toList())
                .stream()
                .map(ImportUnit.class::cast)
                .collect(Collectors.toList());
    }

    private void updateTabTitle(ImportUnit unit) {

        // The tab title comes from the unit's source: the display name for a table source,
        // otherwise the source's own name.
        UnitSource source = unit.getMapping().getSource();

        final String instance;
        if (source instanceof TableSource) {
            instance = ((TableSource) source).getDisplayName();
        } else {
            instance = source.getName();
        }

        UnitTab unitTab = unitTabs.get(unit);
        if (unitTab != null) {
            CTabItem item = findTabItem(tabFolder, unitTab);
            // A unit without an open tab, or whose item is already disposed, is left alone.
            if (!SwtUtils.isDisposed(item)) {
                item.setText(instance);
            }
        }
    }

    /**
     * Returns true only if a job was loaded and now replaces the current one; returning false
     * leaves the tab unchanged.
     */
    private boolean openMappings() {

        if (!FeatureFlags2.isAllowed(getShell(), Feature.SQL_MIGRATION)) {
            return false;
        }

        // If the save prompt ran and the job still differs from the saved one, loading stops so
        // the pending edits are kept.
        if (hasUnsavedChanges()) {
            PromptResult result = new PromptResult();
            CloseTabPrompt.promptSave(this, result, task);
            if (result.prompted) {
                if (hasUnsavedChanges()) {
                    return false;
                }
            }
        }

        // prompt for the file
        File mapfile = new FileDialog(getShell(), "Open Migration Mappings")
                .filters(FileFilters.MIGRATION_MAPPINGS, FileFilters.ALL_FILES)
                .chooseFile();
        if (mapfile == null) {
            return false;
        }

        final MigrationJob job;
        XStream xstream = XmlSerializer.getXStream();
        // The file must be a zip whose first entry is named "3t.fromsqljob" and holds the XStream
        // XML of a job map, the layout saveMappings writes.
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(mapfile)))) {
            ZipEntry entry = zip.getNextEntry();
            if (entry == null) {
                throw new IllegalStateException("No migration configuration found!");
            }

            if (!entry.getName()
                    .equals("3t.fromsqljob")) {
                throw new IllegalStateException("No migration job found!");
            }
            job = MigrationJob.fromMap((Map) xstream.fromXML(zip));

            if (job == null) {
                throw new IllegalStateException("Couldn't read migration job!");
            }

        } catch (ZipException | ZipError | NullPointerException | IllegalStateException ex) {
            // probably occurred because the file is not in zip format
            MessageBoxes.showError(AppWindow.getShell(), "Loading task", "Unable to load file \n" + mapfile.getPath(), ex);
            // Zip format errors, null values and the checks above all share one message and log
            // entry.
            Logger.error(ex, "Failed to load task (unrecognized file format)");
            return false;
        } catch (Exception ex) {
            MessageBoxes.showError(AppWindow.getShell(), "Loading task", "Unable to load file \n" + mapfile.getPath(), ex);
            Logger.error(ex, "Unable to load migration job from disk (unable to load file)");
            return false;
        }

        if (job == null) {
            MessageBoxes.showError(AppWindow.getShell(), "Loading task", "Failed to load file \n" + mapfile.getPath() + "\n\nNo migration job definition found.");
            return false;
        }

        // The job is replaced below, so any metadata fetch still running for the old one is
        // cancelled.
        if (prefetchFuture != null) {
            prefetchFuture.cancel(true);
        }

        // The loaded job becomes both the saved snapshot and the current job, so the tab counts as
        // clean right after the load.
        savedJob = job.copy();
        currentJob = job;
        // The map is emptied before the items are disposed, so their dispose listeners find
        // nothing more to remove.
        unitTabs.clear();
        // Same rule as createForJob: the first unit's database, or null for an empty job.
        databaseName = job.getUnits().isEmpty() ? null : job.getUnits().get(0).getDatabase();

        // close all existing tabs
        CTabItem[] items = tabFolder.getItems();
        // Every item is disposed, the Overview tab included; a new Overview tab is added below so
        // it is again at index 0.
        for (CTabItem item : items) {
            item.dispose();
        }

        if (sqlConnection != null) {

            // The field is cleared first and the connection is closed on a separate thread so the
            // UI thread does not wait on the close.
            final SqlConnection connection = sqlConnection;
            sqlConnection = null;
            new Thread(() -> {
                try {
                    connection.close();
                } catch (Exception e1) {
                    Logger.warn(e1);
                }
            }).start();
        }

        // The target connection is resolved from the loaded job, replacing the one in the
        // selector.
        resolveConnection(job.getTargetConnectionId(), (Consumer<ConnectionHandle>) connection -> connectionSelector.setConnection(connection), "target");
        CTabItem item = tabFolder.addTab("Overview", createOverviewTab(tabFolder));
        tabFolder.setSelection(item);
        unitTable.refresh();

        // The source is reconnected only if its id is known; onConnected then installs a new
        // connection and a new schema cache.
        if (ConnectionManager.getInstance().isKnown(job.getSourceConnectionId())) {
            AppWindow.getInstance().loadConnection(job.getSourceConnectionId(),
                              connection -> SwtUtils.asyncExec(() -> onConnected(connection)),
                              e1 -> SwtUtils.asyncExec(() -> {
                                  if (isDisposed()) {
                                      return;
                                  }
                                  MessageBoxes.showError(getShell(), "Connecting to SQL", e1);
                              }));
        }
        return true;
    }

    private void saveMappings() {

        String absolutePath = new SaveFileDialog(getShell(), "Save Migration Mappings")
                .filters(FileFilters.MIGRATION_MAPPINGS, FileFilters.ALL_FILES)
                .choosePath();
        if (absolutePath == null) {
            return;
        }

        // Writes a single zip entry holding the XML of currentJob.toMap(true), which openMappings
        // can read back; savedJob is not touched, so the dirty marker does not change.
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(absolutePath))))) {
            zip.putNextEntry(new ZipEntry("3t.fromsqljob"));
            XmlSerializer.getXStream()
                    .toXML(currentJob.toMap(true), zip);
        } catch (Exception ex) {
            MessageBoxes.showError(getShell(), "Save Migration Mappings", ex);
            return;
        }

        MessageBoxes.showInfo(getShell(), "Save Migration Mapping", "Migration mapping successfully saved as \n" + absolutePath);
    }

    final void closeConnection() {

        // A running metadata fetch is cancelled first because it uses the connection closed below.
        if (prefetchFuture != null) {
            prefetchFuture.cancel(true);
        }

        // A failed close is only logged; the field is cleared in any case.
        if (sqlConnection != null) {
            try {
                sqlConnection.close();
            } catch (Exception e) {
                Logger.warn(e);
            }
            sqlConnection = null;
        }

        // disconnect clears the cache and live id and refreshes the widgets on the UI thread.
        disconnect();
    }

    void onConnected(SqlConnection connection) {

        // The connection and a new SchemaCache built on it are installed together; everything
        // later reads metadata through this cache.
        sqlConnection = connection;
        schemaCache = new SchemaCache(connection);

        // copy the live ID into the current job
        currentJob.setSourceLiveId(connection.getDescriptor()
                              .getId());

        // Each widget update is posted with that widget as the guard argument of
        // SwtUtils.asyncExec.
        SwtUtils.asyncExec(sourcePanel, (Runnable) () -> {
            sourcePanel.showConnection(connection.getDescriptor());
            layoutHost.layout(true, true);
        });
        // The enabled state is computed when the runnable runs, so a disconnect in between is
        // honoured.
        SwtUtils.asyncExec(importTablesItem, (Runnable) () -> importTablesItem.setEnabled(sqlConnection != null));
        SwtUtils.asyncExec(importHackoladeItem, (Runnable) () -> importHackoladeItem.setEnabled(sqlConnection != null));
        SwtUtils.asyncExec(customQueryItem, (Runnable) () -> customQueryItem.setEnabled(sqlConnection != null));

        List<TableRef> list = new ArrayList<>();
        List<String> queries = new ArrayList<>();
        // Table and query sources of the existing units are gathered so their schemas can be
        // loaded for the new connection.
        for (ImportUnit unit : currentJob.getUnits()) {
            UnitSource source = unit.getMapping()
                    .getSource();
            if (source instanceof TableSource) {
                list.add(((TableSource) source).getTableRef());
            } else if (source instanceof QuerySource) {
                queries.add(((QuerySource) source).getQuery());
            }
        }

        // With no table or query units there is nothing to prefetch or check.
        if (!list.isEmpty() || !queries.isEmpty()) {

            // prefetch the tables
            ListenableFuture future = prefetchSchemas(list, queries);
            FutureCallbacks.addCallback(future,
                             (Consumer<Void>) v -> SwtUtils.asyncExec(this, (Runnable) () -> {
                                 try {
                                     // After the prefetch, tables the cache reports missing and
                                     // queries it reports invalid are collected, for example a
                                     // table dropped since the job was saved.
                                     List<TableRef> unresolvableTables = list.stream()
                                             .filter(schemaCache::isMissing)
                                             .collect(Collectors.toList());

                                     List<String> unresolvableQueries = queries.stream()
                                             .filter(schemaCache::isQueryInvalid)
                                             .collect(Collectors.toList());

                                     // check that all unit tables exist in the current
                                     // connection
                                     if (!unresolvableTables.isEmpty() || !unresolvableQueries.isEmpty()) {

                                         // unit tables are not recognized, show a warning
                                         List<String> references = new ArrayList<>();
                                         for (TableRef table : unresolvableTables) {
                                             references.add(table.getQualifiedName());
                                         }
                                         for (String s : unresolvableQueries) {
                                             // Queries are listed as one line cut down to 50
                                             // characters, so long statements do not flood the
                                             // warning text.
                                             references.add(StringUtils.abbreviate(DateFormatter.toSingleLine(s), 50));
                                         }

                                         final String message = String.format("Some of the configured source tables or queries cannot be resolved in"
                                                                              + " the current SQL connection ('%s'). Do you wish"
                                                                              + " to keep them in the configuration?\n\nThe affected tables/queries are:\n\n%s",
                                                                              connection.getDescriptor()
                                                                                      .getDisplayName(true),
                                                                              String.join("\n", references));

                                         // open returns the index of the chosen button; 0 is
                                         // "Remove", and the dialog cannot be cancelled, so the
                                         // only other answer is "Keep".
                                         if (MessageBox.open(getShell(),
                                                          "Unresolvable units",
                                                          message,
                                                          MessageBox.options()
                                                                  .icon(MessageIcon.WARNING)
                                                                  .buttons("Remove", "Keep")
                                                                  .cancelable(false)
                                                                  .resizable(false)) == 0) {

                                             // user chose to remove them
                                             List<ImportUnit> toRemove = new ArrayList<>();
                                             // Units are matched by their TableRef or query
                                             // string, taken from the same units the lists were
                                             // built from, so equality finds them.
                                             for (ImportUnit unit : currentJob.getUnits()) {
                                                 UnitSource source = unit.getMapping().getSource();
                                                 if (source instanceof TableSource) {
                                                     if (unresolvableTables.contains(((TableSource) source).getTableRef())) {
                                                         toRemove.add(unit);
                                                     }
                                                 } else if (source instanceof QuerySource && unresolvableQueries.contains(((QuerySource) source).getQuery())) {
                                                     toRemove.add(unit);
                                                 }
                                             }

                                             for (ImportUnit unit : toRemove) {
                                                 currentJob.removeUnit(unit);
                                             }
                                         }

                                         // Runs whether units were removed or kept, so the title
                                         // and table always match the job.
                                         refreshTitle();
                                         unitTable.refresh();
                                     }
                                 } catch (Exception e) {
                                     MessageBoxes.showError(getShell(), "Error", e);
                                 }
                             }),
                             (Consumer<Throwable>) Logger::error);
        }

        // bulk-notify the open unit tabs
        for (UnitTab unitTab : unitTabs.values()) {
            // Open unit tabs are notified on the calling thread once the prefetch has started,
            // without waiting for it to finish.
            unitTab.onConnectionChanged();
        }
    }

    private void disconnect() {

        // The fields are cleared at once, and the widgets are updated later on the UI thread.
        sqlConnection = null;
        schemaCache = null;

        // clear the current live ID
        currentJob.setSourceLiveId(null);

        // The toolbar items read sqlConnection when this runs, so a reconnect that lands first
        // leaves them enabled.
        SwtUtils.asyncExec(this, (Runnable) () -> {
            sourcePanel.clearConnection();
            layoutHost.layout(true, true);
            importTablesItem.setEnabled(sqlConnection != null);
            importHackoladeItem.setEnabled(sqlConnection != null);
            customQueryItem.setEnabled(sqlConnection != null);
            unitTable.refresh();

            // bulk-notify the open unit tabs
            for (UnitTab unitTab : unitTabs.values()) {
                unitTab.onConnectionChanged();
            }
        });
    }



    //////////// Lifecycle

    @Override
    public void dispose() {

        // best effort disconnect
        new Thread(this::closeConnection).start();

        // The connection is closed on the thread started just above, so disposal goes ahead
        // without waiting for it.
        super.dispose();
    }

    private boolean confirmRunAll() {

        // The confirmation shows the number of enabled units, which is the set runAll executes.
        int size = currentJob.getEnabledUnits()
                .size();
        return ConfirmDialogs.confirmMigrationFrom(getShell(), size, ConfirmationType.JOB_EXECUTION);
    }

    private boolean confirmRunSelected() {

        // The confirmation shows the number of selected units, enabled or not, matching what
        // runSelected executes.
        int size = getSelectedUnitList().size();
        return ConfirmDialogs.confirmMigrationFrom(getShell(), size, ConfirmationType.JOB_EXECUTION);
    }

    private void runSelected() {

        // Selected units run regardless of their enabled flag.
        runUnits(getSelectedUnits());
    }

    private void runAll() {

        // Only enabled units run when the whole job is executed.
        runUnits(currentJob.getEnabledUnits());
    }

    private void runUnits(List<ImportUnit> units) {

        // run on copies of the units
        List<ImportUnit> unitCopies = units.stream()
                .map(unit -> ImportUnit.fromMap(unit.toMap()))
                .collect(Collectors.toList());

        // Validation covers the copies against the selector's target connection, using
        // validateUnits for each unit's mapping.
        List<ErrorMessage> errors = currentJob.validate(connectionSelector.getConnection(), this::validateUnits, unitCopies);
        if (!errors.isEmpty()) {
            // only the first error is shown
            final ErrorMessage error = errors.get(0);
            // Only the first error is shown, as a warning, and nothing runs.
            MessageBoxes.showWarning(getShell(), error.title, error.description);
            return;
        }

        // The feature check comes after validation, so a job that fails validation never reaches
        // it.
        if (!FeatureFlags2.isAllowed(getShell(), Feature.SQL_MIGRATION)) {
            return;
        }
        // runAllowed receives the copies, not the live units.
        runAllowed(unitCopies);
    }

    /**
     * Runs the units once the licence allows it.
     */
    void runAllowed(List<ImportUnit> unitCopies) {

        // On a limited license the limit notice is shown, and the run still goes ahead afterwards.
        if (UpsellDialog.isLimitedLicense()) {
            showMigrationLimit(getShell());
        }

        // execute the import
        try {
            AppWindow window = AppWindow.getInstance();
            // The shell is supplied lazily, so the exporter gets the tab folder's current shell at
            // the moment it asks.
            SqlExporter exporter = new SqlExporter(window.getProgressManager(), () -> tabFolder.getShell());
            exporter.run(unitCopies, currentJob, false);

            // The side pane is made visible after exporter.run returns.
            window.setSidePaneVisible(true);

        } catch (Exception e) {
            Logger.warn(e);
            MessageBoxes.showError(getShell(), "Error during import", e.getMessage(), e);
        }
    }

    /**
     * Same validation as a full run, reduced to descriptions for the task model to show.
     */
    private List<String> getValidationErrors() {

        return currentJob.validate(connectionSelector.getConnection(), this::validateUnits, currentJob.getEnabledUnits())
                .stream()
                .map(c -> c.description)
                .collect(Collectors.toList());
    }

    private List<String> getSelectionValidationErrors() {

        // Validates the selected units, matching what a selection run executes.
        return currentJob.validate(connectionSelector.getConnection(), this::validateUnits, getSelectedUnits())
                .stream()
                .map(c -> c.description)
                .collect(Collectors.toList());
    }

    private List<ImportUnit> getSelectedUnitList() {

        // Same cast over the table selection as getSelectedUnits.
        return ((List<?>) unitTable.getStructuredSelection()
                .toList())
                .stream()
                .map(ImportUnit.class::cast)
                .collect(Collectors.toList());
    }

    private ImportUnit createUnitFor(TableRef table) {

        ImportUnit unit = new ImportUnit();

        // Without a tab database the catalog is used, or the schema when the catalog is empty; for
        // example catalog "" and schema "sales" give database "sales", while a tab database of
        // "crm" would override both.
        if (Strings.isNullOrEmpty(databaseName)) {
            unit.setDatabase(Strings.isNullOrEmpty(table.getCatalog()) ? table.getSchema() : table.getCatalog());
        } else {
            unit.setDatabase(databaseName);
        }

        // The collection takes the table's name.
        unit.setCollection(table.getTableName());
        // The mapping is built from schemaCache, which importSqlTables fills before calling this.
        unit.setMapping(new UnitBuilder(schemaCache).build(table));

        return unit;
    }

    /**
     * Creates a new import unit for a custom query
     *
     * @param sqlQuery the custom SQL query to be used
     * @return the new unit
     */
    final ImportUnit createCustomQueryUnit(String sqlQuery) {

        ImportUnit unit = new ImportUnit();

        // databaseName may be null, in which case the unit has no database.
        unit.setDatabase(databaseName);

        // the collection name is left empty
        unit.setCollection("");

        // The query is wrapped in a QuerySource named "custom_query", and its mapping is populated
        // from the query's schema in the cache.
        unit.setMapping(new UnitList(new QuerySource("custom_query", sqlQuery)));
        new UnitBuilder(schemaCache).populate(unit.getMapping());
        return unit;
    }

    private SqlMigrationTask saveDefinition(String name, boolean changed) {

        // When changed is true, the current job gets a new id and the unit table is given the new
        // job's units as input.
        if (changed) {
            currentJob = currentJob.withNewId();
            unitTable.setInput(currentJob.getUnits());
        }
        // The task holds a copy, and the onSaved callback then takes its own copy as savedJob.
        return new SqlMigrationTask(name, currentJob.copy());
    }

    private SqlMigrationTask saveSelectionDefinition(String name) {

        // Builds a task holding only the selected units: the copied job is emptied and then
        // refilled.
        MigrationJob j2 = currentJob.copy();
        // The unit list is copied first so that removing units does not modify the list being
        // iterated.
        List<ImportUnit> units = new ArrayList<>(j2.getUnits());
        units.forEach(j2::removeUnit);

        // Selected units are rebuilt from their maps and forced to enabled; for example, picking
        // two of five units, one of them disabled, saves a task with those two units, both
        // enabled.
        getSelectedUnits().stream()
                .map(unit -> ImportUnit.fromMap(unit.toMap()))
                .peek(unit -> unit.setEnabled(true))
                .forEach(j2::addUnit);

        return new SqlMigrationTask(name, j2);
    }

    private static CTabItem findTabItem(CTabFolder tabFolder, Control forControl) {

        if (forControl == null) {
            return null;
        }

        // Tab items are compared by control identity, and disposed items are skipped; a null
        // control never matches.
        for (CTabItem item : tabFolder.getItems()) {

            if (SwtUtils.isDisposed(item)) {
                continue;
            }

            if (item.getControl() == forControl) {
                return item;
            }
        }
        return null;
    }

    /**
     * Getter for the connection
     *
     * @return the SQL connection or null if not connected
     */
    SqlConnection getSqlConnection() {

        // Null while disconnected; set and cleared together with the schema cache.
        return sqlConnection;
    }

    /**
     * Getter for the schema cache
     *
     * @return the schema cache or null if not connected
     */
    SchemaCache getSchemaCache() {

        // Null while disconnected; a new instance is built on every connect.
        return schemaCache;
    }

    ErrorList validateUnits(UnitList units) {

        // Validation uses the current schema cache, which may be null while disconnected; a thrown
        // exception is logged and the fallback result below is returned.
        if (units != null) {
            try {
                return new Validator(getSchemaCache()).validate(units);

            } catch (Exception e) {
                Logger.error("Failed configuration validation", e);
            }
        }
        // Used for null units and for failed validation alike.
        return DefaultValidation.NO_OP.get(units);
    }

    /** Closing the tab (its ×, Close tab, File > Exit) with unsaved changes asks to save them, as the import tabs do; Cancel keeps it. */
    @Override
    public void confirmClose(PromptResult result) {
        // confirmClose and checkUnsavedChanges share one path; nothing is prompted while the job
        // matches its saved snapshot.
        checkUnsavedChanges(result);
    }

    @Override
    public void checkUnsavedChanges(PromptResult result) {

        if (hasUnsavedChanges()) {
            CloseTabPrompt.promptSave(this, result, task);
        }
    }

    @Override
    public boolean close(boolean force) {

        // Closes at once when forced or clean; otherwise confirmDiscard decides, and a refusal
        // keeps the tab open.
        if (force || !hasUnsavedChanges() || confirmDiscard()) {
            tabItem.getTabItem()
                    .dispose();
            return true;
        }

        // user cancelled
        return false;
    }

    public static void showMigrationLimit(Shell shell) {
        // The dialog's body text is built by a function of a single string argument that is placed
        // into the sentence.
        UpsellDialog.show(shell,
                       "This migration is limited to 1,000 documents per collection",
                       s -> "Your " + s + " grants you access to all Ultimate features, including SQL Migration with a limit of 1,000"
                            + " documents per collection/view.\n\nTo import tables of unlimited size or to learn more about our Ultimate license,"
                            + " get in touch with our Sales team at " + ExternalLinks.SALES.getAddress()
                            + ".",
                       "migration_from_sql_1000_documents_limit");

    }



    //////////// State preservation

    /**
     * Captures the state of the instance/tab
     *
     * @return the state as a map
     */
    public final ArgumentMap captureState() {

        // Keys written: taskName, taskId, savedJob and database only when non-null; job,
        // openUnits, the connection state and selectedTabIndex always, and the restoring
        // constructor reads these same keys.
        ArgumentMap state = new ArgumentMap();

        String taskName = task.getName();
        if (taskName != null) {
            state.put("taskName", taskName);
        }

        UUID taskId = task.getId();
        if (taskId != null) {
            state.put("taskId", taskId);
        }

        // Stored as map forms via toMap(true), which MigrationJob.fromMap turns back into jobs on
        // restore.
        state.put("job", currentJob.toMap(true));
        if (savedJob != null) {
            state.put("savedJob", savedJob.toMap(true));
        }

        if (databaseName != null) {
            state.put("database", databaseName);
        }

        // preserve the open tabs
        saveOpenTabs(state);
        // The connection state is stored here, and resolveSavedConnection reads it back when
        // restoring.
        putConnectionState(state);

        // preserve the active bottom tab
        int selectedTabIndex = tabFolder.getSelectionIndex();
        // Stored as an int, and the restoring constructor reselects this index after reopening the
        // unit tabs.
        state.put("selectedTabIndex", selectedTabIndex);

        return state;
    }

    private void saveOpenTabs(ArgumentMap state) {

        // Open tabs are stored as indices into currentJob's unit list rather than as units, so a
        // restore reopens the unit at the same position.
        List<Integer> units = new ArrayList<>();
        CTabItem[] items = tabFolder.getItems();
        for (int i = 1; i < items.length; i++) { // skip index 0; that's the overview tab
            CTabItem item = items[i];
            UnitTab unitTab = null;
            try {
                // An item whose control is not a UnitTab is logged and skipped rather than
                // stopping the capture.
                unitTab = (UnitTab) item.getControl();
            } catch (ClassCastException ccex) {
                // log the error
                Logger.error("Error capturing open mappings", ccex);
            }

            if (unitTab != null) {

                // A tab whose unit is no longer in the job yields -1 and is not stored.
                int idx = currentJob.getUnits()
                        .indexOf(unitTab.getUnit());
                if (idx >= 0) {
                    units.add(idx);
                }
            }
        }
        state.put("openUnits", units);
    }

    private void restoreOpenTabs(ArgumentMap state) {

        List<Integer> units = (List<Integer>) state.get("openUnits");
        // Each stored index reopens the unit at that position in the restored job, in the order
        // the tabs were captured.
        for (Integer idx : units) {
            openUnitTab(currentJob.getUnits()
                                .get(idx));
        }
    }

    @Override
    public void onActivated() {

        // Hidden tabs do not change the main window's connection selection.
        if (!isVisible()) {
            return;
        }
        // Selects the job's target connection in the main window; the id may be null.
        AppWindow.getInstance()
                .selectConnection(currentJob.getTargetConnectionId()); // may be null
    }

    @Override
    public ComponentState saveState() {

        // Returns the same map that captureState builds.
        return captureState();
    }

}
