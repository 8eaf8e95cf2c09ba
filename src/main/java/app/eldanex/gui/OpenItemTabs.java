/*
 * Singleton that opens task tabs and keeps a two-way map between each task id and the control
 * showing it, so asking to open a task that already has a tab brings that tab forward instead.
 * openItem copies a task that is the registry's saved instance and dispatches on its type to an
 * openXxxAt method. Those methods may stop on a disabled feature flag, then hand openItemWith a
 * factory that builds the view. openItemWith picks the folder, creates the tab item, builds and
 * titles the view, shows it and registers it. A dispose listener on each registered control
 * removes its entry, keeping the map in step with the open tabs.
 */
package app.eldanex.gui;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.eclipse.swt.widgets.Control;

import t3.compare.gui.DataCompareTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.intellishell.script.editor.IntelliShellTab;
import t3.eldanex.gui.reschema.ReschemaTab;
import t3.eldanex.gui.reversemigration.MigrationToSqlTab;
import t3.task.BsonFolderImportTask;
import t3.task.DataMaskingTask;
import t3.task.IntelliShellTask;
import t3.task.MigrationToSqlTask;
import t3.task.SqlMigrationTask;
import app.utils.FeatureFlags2;
import app.utils.connman.ConnectionInfo;
import t3.utils.export.collectionimport.JsonImportTab;
import t3.utils.export.collectionimport.sql.SqlImportTab;
import t3.utils.export.exporter.gui.ExportTab;
import t3.utils.swt.tabs.ConnectionPicker;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;
import t3.utils.telemetry.AiHelperTelemetry;

public class OpenItemTabs {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OpenItemTabs instance;

    /**
     * Taken from AppWindow when the singleton is first built.
     */
    private AppWindow appWindow = AppWindow.getInstance();
    /**
     * Values must be unique as well as keys, since HashBiMap.put rejects a control already bound
     * to another id; the inverse view finds a control's id for the dispose listener and register.
     */
    private BiMap<java.util.UUID/*Task id*/, Control> controlsByItem = HashBiMap.create();

    private OpenItemTabs() {
    }

    public static OpenItemTabs getInstance() {
        if (instance == null) {
            instance = new OpenItemTabs();
        }
        return instance;
    }

    /**
     * Looks up by id, not by object, so a copy of a task matches the tab opened for the original.
     */
    public boolean isOpen(app.task.Task task) {
        return controlsByItem.containsKey(task.getId());
    }


    /**
     * Selects the tab in the first picker from ConnectionPicker.getAll that contains it and gives
     * it focus; if no picker holds it, nothing changes.
     */
    private void activateWindow(final t3.utils.swt.tabs.ActiveView tab) {
        var pickers = (Collection<t3.utils.swt.tabs.ConnectionPicker>) t3.utils.swt.tabs.ConnectionPicker.getAll();
        for (var picker : pickers) {
            if (picker.findItem(tab) != null) {
                picker.selectControl(tab);
                tab.setFocus();
                break;
            }
        }
    }

    /**
     * Returns true when a tab for the task exists and activation was attempted, telling callers to
     * stop before building a second tab.
     */
    private boolean activateExisting(app.task.Task task) {
        if (isOpen(task)) {
            // The cast relies on every registered control being an ActiveView.
            var tab = (t3.utils.swt.tabs.ActiveView) controlsByItem.get(task.getId());
            activateWindow(tab);

            return true;
        }
        return false;
    }

    /**
     * Attaches an existing view to a task id. An unknown view is added with a dispose hook; a view
     * already under this id is left alone; a view under another id is moved to this id.
     */
    public void register(t3.utils.swt.tabs.ActiveView leftoverTabView, java.util.UUID taskId) {
        var existing = controlsByItem.inverse().get(leftoverTabView);
        if (existing == null) {
            // If taskId already maps to another view, this put replaces that mapping.
            controlsByItem.put(taskId, leftoverTabView);

            unregisterOnDispose(leftoverTabView);
        } else if (!existing.equals(taskId)) {
            // The view was registered under another id: re-key it
            controlsByItem.remove(existing);
            // The old key is removed first because the BiMap refuses the same view under two ids.
            // No new dispose hook is needed, since the existing one removes by control whatever
            // its id is now.
            controlsByItem.put(taskId, leftoverTabView);
        }
    }

    /**
     * Removal goes through the inverse map, so the entry is found by control even after register
     * has re-keyed it.
     */
    private void unregisterOnDispose(Control control) {
        // Forget tab on dispose
        control.addDisposeListener((e) -> controlsByItem.inverse().remove(control));
    }

    /**
     * Opens the task's tab in the default tab folder (a dialog asked to open it); null is ignored.
     */
    public void open(app.task.Task task) {
        if (task != null) {
            // A null folder with index -1 sends the tab to the end of the default tab folder.
            openItem(null, -1, task);
        }
    }

    /**
     * Entry point used with a drop target: destinationTabFolder and dropIndex say where the new
     * tab goes, and a null folder means the default one.
     */
    public void openItem(ConnectionPicker destinationTabFolder, int dropIndex, app.task.Task task) {
        // A tab edits its own copy of a saved task, so the registry keeps the task as saved.
        if (task == app.task.TaskRegistry.getInstance().find(task.getId(), null)) {
            // The comparison is by identity, so a task that is already a copy is used as is.
            task = task.copyTask();
        }
        // Each cast assumes the object's class matches its reported type.
        switch (task.getType()) {
            case EXPORT           -> openExportAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.ExportTask) task);
            case RESCHEMA         -> openReschemaAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.ReschemaTask) task);
            case MIGRATION_TO_SQL -> openMigrationToSqlAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.MigrationToSqlTask) task);
            case MIGRATION_FROM_SQL -> openMigrationFromSqlAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.SqlMigrationTask) task);
            case DATA_MASKING     -> openDataMaskingAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.DataMaskingTask) task);
            case DCS              -> openDataCompareAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.EnhancedDataCompareTask) task);
            case JSON_IMPORT      -> openJsonImportAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.JsonImportTask) task);
            case CSV_IMPORT       -> openCsvImportAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.CsvImportTask) task);
            case SQL_IMPORT       -> openSqlImportAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.SqlImportTask) task);
            case COLLECTION_IMPORT -> openCollectionImportAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.CollectionImportTask) task);
            case BSON_FOLDER_IMPORT -> openBsonFolderImportAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.BsonFolderImportTask) task);
            case BSON_ARCHIVE_IMPORT -> openBsonArchiveImportAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.BsonArchiveImportTask) task);
            case INTELLISHELL_SCRIPT -> openIntelliShellScriptAt((ConnectionPicker) destinationTabFolder, dropIndex, (t3.task.IntelliShellTask) task);
            // Task types without a case here are ignored and no tab opens.
            default -> {
            }
        }
    }


    /**
     * Shared open path. Control order: activate an existing tab, choose the folder, create the
     * item, build the view through uiFactory, then title, show, hook disposal and register.
     */
    private void openItemWith(ConnectionPicker destinationTabFolder, int dropIndex, app.task.Task task, Function<ToolbarHolder, t3.utils.swt.tabs.ActiveView> uiFactory) {
        // An already open tab is only activated; a drop onto another folder does not move it.
        if (activateExisting(task)) {
            return;
        }

        ConnectionPicker settings;
        int dropIndex2;
        // A missing or disposed folder falls back to the default folder, and the drop index is
        // reset to -1 because it belonged to the other folder.
        if (destinationTabFolder == null || destinationTabFolder.isDisposed())  {
            settings = appWindow.getDefaultTabFolder();
            dropIndex2 = -1;
        } else {
            settings = destinationTabFolder;
            dropIndex2 = dropIndex;
        }
        // The same view folder is used to create the item and to build the view's ToolbarHolder.
        final var connectionSelection = settings.getViewTabFolder();

        var tab = settings.createItemAt(connectionSelection, dropIndex2, false);

        tab.setShowClose(true);
        // The factory runs after the item exists because it receives the item, the folder and the
        // task through the ToolbarHolder.
        t3.utils.swt.tabs.ActiveView uiComponent = uiFactory.apply(new ToolbarHolder(this, tab, connectionSelection, task));
        // '&' is a mnemonic in tab titles: doubled, it shows as itself ("Data Compare & Sync").
        tab.setText(task.getName().replace("&", "&&"));
        tab.setControl(uiComponent);

        // The item is shown before the window is told a tab opened.
        settings.showItem(tab);
        appWindow.onTabOpened(AppWindow.getShell());

        // The dispose hook is added before the view is registered, so its entry is removed once it
        // is disposed.
        unregisterOnDispose(uiComponent);

        // Keyed by this task's id, which isOpen, activateExisting and refresh look up later.
        controlsByItem.put(task.getId(), uiComponent);
    }

    /**
     * Opens tab for the given Export definition
     *
     * @param task The Task definition
     */
    public void openExport(final t3.task.ExportTask task) {
        // Opens in the default tab folder, at its end.
        openExportAt(null, -1, task);
    }

    public void openExportIn(final ConnectionPicker destinationTabFolder, final t3.task.ExportTask task) {
        // Opens at the end of the given folder, or the default one when it is null or disposed.
        openExportAt(destinationTabFolder, -1, task);
    }

    private void openExportAt(final ConnectionPicker destinationTabFolder, int dropIndex, final t3.task.ExportTask task) {
        openItemWith(destinationTabFolder, dropIndex, task, (ToolbarHolder x) -> {
            t3.task.ExportTask persistentTask = (t3.task.ExportTask) task.getPersistentTask();
            // The view is created from the persistent task and then loaded from it, in that order.
            var tab = ExportTab.create(x.traverser, x.source, persistentTask);
            tab.load(persistentTask);
            return tab;
        });
    }


    /**
     * Opens tab for the given Reschema Task
     *
     * @param task The Reschema Task
     */
    public void openReschema(final ConnectionPicker destinationTabFolder, final t3.task.ReschemaTask task) {
        // Appends to the given folder.
        openReschemaAt(destinationTabFolder, -1, task);
    }

    private void openReschemaAt(final ConnectionPicker destinationTabFolder, int dropIndex, final t3.task.ReschemaTask task) {
        // With the feature disabled, nothing opens and an already open tab for this task is not
        // activated either, since this check comes before openItemWith.
        if (!FeatureFlags2.isEnabled(AppWindow.getShell(), app.utils.Feature.RESCHEMA)) {
            return;
        }

        openItemWith(destinationTabFolder, dropIndex, task, (ToolbarHolder x) -> {
            // x.task is the same task passed to this method, carried through the ToolbarHolder.
            t3.task.ReschemaTask persistentTask = (t3.task.ReschemaTask) x.task.getPersistentTask();
            var tab = ReschemaTab.create(x.traverser, x.source, persistentTask);
            tab.load(persistentTask);
            return tab;
        });

    }


    /**
     * Opens tab for the given import task
     *
     * @param task Task definition
     */
    public void openCsvImport(final ConnectionPicker destinationTabFolder, final t3.task.CsvImportTask task) {
        // Appends to the given folder.
        openCsvImportAt(destinationTabFolder, -1, task);
    }

    private void openCsvImportAt(final ConnectionPicker destinationTabFolder, int dropIndex, final t3.task.CsvImportTask task) {
        openItemWith(destinationTabFolder, dropIndex, task, (ToolbarHolder x) -> {
            t3.task.CsvImportTask importTask = (t3.task.CsvImportTask) x.task.getPersistentTask();
            // The target connection comes from the task's CSV destination.
            return t3.utils.export.collectionimport.CsvImportTab.create(x.traverser, x.source, importTask, importTask.getCsvDestination().getConnection());
        });
    }

    /**
     * Opens tab for the given import task
     *
     * @param task Task definition
     */
    public void openBsonArchiveImport(final ConnectionPicker destinationTabFolder, final t3.task.BsonArchiveImportTask task) {
        // Appends to the given folder.
        openBsonArchiveImportAt(destinationTabFolder, -1, task);
    }

    private void openBsonArchiveImportAt(final ConnectionPicker destinationTabFolder, int dropIndex, final t3.task.BsonArchiveImportTask task) {
        // Unlike the export and CSV paths, the view gets the task as passed, not its persistent
        // task.
        openItemWith(destinationTabFolder, dropIndex, task, (x) -> t3.utils.export.collectionimport.BsonArchiveImportTab.create(x.traverser, x.source, task.getDestination().getConnection(), task));
    }

    public void openBsonFolderImport(final ConnectionPicker destinationTabFolder, final BsonFolderImportTask task) {
        // Appends to the given folder.
        openBsonFolderImportAt(destinationTabFolder, -1, task);
    }

    private void openBsonFolderImportAt(final ConnectionPicker destinationTabFolder, int dropIndex,
                                        final t3.task.BsonFolderImportTask task) {
        // Also passes the task's source folder to the view.
        openItemWith(destinationTabFolder, dropIndex, task, (x) -> t3.utils.export.collectionimport.BsonFolderImportTab.create(x.traverser, x.source, task.getDestination().getConnection(), task, task.getSourceFolder()));
    }



    /**
     * Opens tab for the given import task
     *
     * @param task Task definition
     */
    public void openCollectionImport(final ConnectionPicker destinationTabFolder, final t3.task.CollectionImportTask task) {
        // Appends to the given folder.
        openCollectionImportAt(destinationTabFolder, -1, task);
    }

    private void openCollectionImportAt(final ConnectionPicker destinationTabFolder, int dropIndex, final t3.task.CollectionImportTask task) {
        openItemWith(destinationTabFolder, dropIndex, task, (x) -> t3.utils.export.collectionimport.CollectionImportTab.create(x.traverser, x.source, task, task.getDestination().getConnection()));
    }

    /**
     * Opens tab for the given import task
     *
     * @param task Task definition
     */
    public void openJsonImport(final ConnectionPicker destinationTabFolder, final t3.task.JsonImportTask task) {
        // Appends to the given folder.
        openJsonImportAt(destinationTabFolder, -1, task);
    }

    private void openJsonImportAt(final ConnectionPicker destinationTabFolder, int dropIndex,
                                  final t3.task.JsonImportTask task) {
        openItemWith(destinationTabFolder, dropIndex, task, (x) -> JsonImportTab.create(x.traverser, x.source, task, task.getDestination().getConnection()));
    }


    /**
     * Opens tab for Import task
     *
     * @param task Task definition
     */
    public void openSqlImport(final ConnectionPicker destinationTabFolder, final t3.task.SqlImportTask task) {
        // Appends to the given folder.
        openSqlImportAt(destinationTabFolder, -1, task);
    }

    private void openSqlImportAt(final ConnectionPicker destinationTabFolder, int dropIndex, final t3.task.SqlImportTask task) {
        // A disabled feature stops here before any tab is looked up or created.
        if (!FeatureFlags2.isEnabled(AppWindow.getShell(), app.utils.Feature.SQL_IMPORT)) {
            return;
        }
        openItemWith(destinationTabFolder, dropIndex, task, (x) -> {
            // Telemetry is logged inside the factory, so only when a new tab is built, not when an
            // existing one is activated.
            AiHelperTelemetry.INSTANCE.logOpenedSqlImportTab();
            return SqlImportTab.create(x.traverser, x.source, task.getDestination().getConnection(), task);
        });
    }

    public void openMigrationFromSql(final ConnectionPicker destinationTabFolder, final SqlMigrationTask task) {
        // Appends to the given folder.
        openMigrationFromSqlAt(destinationTabFolder, -1, task);
    }

    private void openMigrationFromSqlAt(final ConnectionPicker destinationTabFolder, int dropIndex, final SqlMigrationTask task) {
        // Gated by the SQL_MIGRATION flag, the same flag openMigrationToSqlAt checks.
        if (!FeatureFlags2.isEnabled(AppWindow.getShell(), app.utils.Feature.SQL_MIGRATION)) {
            return;
        }

        openItemWith(destinationTabFolder, dropIndex, task, (x) -> {
            AiHelperTelemetry.INSTANCE.logOpenedMigrationFromSqlTab();
            // The view is built from the task's job through createForJob.
            return t3.eldanex.gui.sqlmigration.SqlImportTab.createForJob(x.traverser, x.source, task.getJob(), task);
        });
    }

    /**
     * Opens tab for the given migration-to-SQL task
     *
     * @param task migration task definition
     */
    public void openMigrationToSql(final ConnectionPicker destinationTabFolder, final MigrationToSqlTask task) {
        // Appends to the given folder.
        openMigrationToSqlAt(destinationTabFolder, -1, task);
    }

    private void openMigrationToSqlAt(final ConnectionPicker destinationTabFolder, int dropIndex, final MigrationToSqlTask task) {
        if (!FeatureFlags2.isEnabled(AppWindow.getShell(), app.utils.Feature.SQL_MIGRATION)) {
            return;
        }

        openItemWith(destinationTabFolder, dropIndex, task, (x) -> {
            AiHelperTelemetry.INSTANCE.logOpenedMigrationToSqlTab();
            // The target connection comes from the task's SQL target.
            return MigrationToSqlTab.create(x.traverser, x.source, task.getSqlTarget().getTargetConnection(), task);
        });
    }

    /**
     * Opens tab for IntelliShell Task
     *
     * @param task The IntelliShell Task
     */
    private void openIntelliShellScriptAt(final ConnectionPicker destinationTabFolder, int dropIndex, final t3.task.IntelliShellTask task) {
        // Reached from openItem when the task type is INTELLISHELL_SCRIPT.
        openItemWith(destinationTabFolder, dropIndex, task, (x) -> {
            // The copy is made inside the factory, so only when a new tab is built; the view is
            // created and loaded from it while the map keeps the passed task's id.
            t3.task.IntelliShellTask taskCopy = task.copyTask();
            IntelliShellTab tab = IntelliShellTab.create(x.traverser, x.source, taskCopy.getScriptJob(), taskCopy);
            tab.load(taskCopy);
            return tab;
        });
    }


    /**
     * Opens tab for the given data compare
     *
     * @param destinationTabFolder destination tab folder
     * @param task                 data compare task.
     */
    public void openDataCompare(final ConnectionPicker destinationTabFolder, final t3.task.EnhancedDataCompareTask task) {
        // Appends to the given folder.
        openDataCompareAt(destinationTabFolder, -1, task);
    }

    private void openDataCompareAt(final ConnectionPicker destinationTabFolder, int dropIndex, final t3.task.EnhancedDataCompareTask task) {
        openItemWith(destinationTabFolder, dropIndex, task, (x) -> {
            var dcs = task.getCompareSettings().getConfig();

            final List<ConnectionInfo> sourceList = new ArrayList<>();
            // Source and target ids are resolved through ConnectionRegistry in their stored order,
            // so the lists match the config's id order.
            for (final UUID uuid : (List<UUID>) dcs.getSourceIds()) {
                sourceList.add((ConnectionInfo) app.utils.connman.ConnectionRegistry.getInstance().findById(uuid));
            }

            final List<ConnectionInfo> targetList = new ArrayList<>();
            for (final UUID uuid : (List<UUID>) dcs.getTargetIds()) {
                targetList.add((ConnectionInfo) app.utils.connman.ConnectionRegistry.getInstance().findById(uuid));
            }

            AiHelperTelemetry.INSTANCE.logOpenedDataCompareAndSync();

            // The connections are set after the tab is created, using the same compare config the
            // ids came from.
            var tab = DataCompareTab.create(x.traverser, x.source, task, appWindow.getTaskContext(), true);
            tab.setConnections(sourceList, targetList, task.getCompareSettings().getConfig());
            return tab;
        });
    }

    /**
     * Refresh TaskPanel if it was open.
     *
     * @param task The Task which data has changed
     */
    public void refresh(final app.task.Task task) {
        // Nothing happens when the task has no open tab, or when its control is not a TaskPanel.
        if (isOpen(task)) {
            Control control = controlsByItem.get(task.getId());
            if (control instanceof t3.task.ui.TaskPanel) {
                ((t3.task.ui.TaskPanel) control).onDataChanged();
            }
        }
    }

    /**
     * Opens tab for Data Masking Task.
     *
     * @param destinationTabFolder destination tab folder
     * @param task                 Task definition
     */
    public void openDataMasking(final ConnectionPicker destinationTabFolder, final t3.task.DataMaskingTask task) {
        // Appends to the given folder.
        openDataMaskingAt(destinationTabFolder, -1, task);
    }

    private void openDataMaskingAt(final ConnectionPicker destinationTabFolder, int dropIndex, final DataMaskingTask task) {
        // A disabled feature stops here before any tab is looked up or created.
        if (!FeatureFlags2.isEnabled(AppWindow.getShell(), app.utils.Feature.DATA_MASKING)) {
            return;
        }

        openItemWith(destinationTabFolder, dropIndex, task, (x) -> {
            AiHelperTelemetry.INSTANCE.logDataMaskingOpened();
            // The view is built on the task's masking source connection.
            return DataMaskingTab.create(x.traverser, x.source, task.getMaskingSource().getSourceConnection(), task);
        });
    }

    /**
     * Separate IntelliShell path that does not go through openItemWith: selectedTabFolder is used
     * directly, so it must be non-null and not disposed, and takeFocus chooses the page the editor
     * shows.
     */
    public void openIntelliShellScript(final ConnectionPicker selectedTabFolder,
                                       final IntelliShellTask task, final boolean takeFocus) {
        if (activateExisting(task)) {
            return;
        }

        // The tab works on the job returned by copy() rather than on the task's script object.
        final t3.eldanex.gui.scriptjob.ScriptJob job =
                task.getScript().copy();
        // The task name is used unchanged as the tab title.
        final String tabText = task.getName();
        final ViewTabFolder connectionSelection = selectedTabFolder.getViewTabFolder();
        final DocWriter tabItem = selectedTabFolder.createItem(connectionSelection, false);
        tabItem.setShowClose(true);
        tabItem.setText(tabText);
        final IntelliShellTab scriptEditorTabs =
                IntelliShellTab.create(connectionSelection, tabItem, job, task);
        AiHelperTelemetry.INSTANCE
                .logIntelliShellScriptTabOpened();
        // The editor is loaded from a fresh copy of the task, while the map below is keyed by the
        // passed task's id.
        scriptEditorTabs.load(task.copyTask());
        tabItem.setControl(scriptEditorTabs);
        appWindow.getDefaultTabFolder().showItem(tabItem);
        if (takeFocus) {
            if (null != scriptEditorTabs) {
                // With takeFocus set, the editor is switched to page 1.
                scriptEditorTabs.setActivePage(1);
            }
        }

        // Registered like in openItemWith, so a later open of the same task activates this tab.
        unregisterOnDispose(scriptEditorTabs);

        controlsByItem.put(task.getId(), scriptEditorTabs);
    }

}
