/*
 * Turns a request to copy one or more collections onto a target collection into queued copy tasks.
 * copyCollections first calls planCopies, which shows a CopyCollectionDialog per source until the
 * user applies one answer to all remaining sources, giving one SettingsState per source;
 * cancelling any dialog drops the whole request. The states are then split by isConflictFree: when
 * none needs preparation each becomes a plain copy, otherwise the conflicting ones are queued as
 * preparations and the rest as copies checked against them. Each copy pairs a parent task from
 * createCopyProgress with a child task from wireCopyProgress.
 */
package app.eldanex.gui;

import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.mongo.MongoHelper;
import t3.eldanex.mongodb.app.MongoAppContext;
import app.utils.ExceptionMapper;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import app.utils.docsview.CopyHandler;
import app.utils.export.CopyCollectionDialog;
import app.utils.export.DocumentClashMode;
import app.utils.export.ExportMode;
import app.utils.export.TargetMode;
import t3.utils.tree.CollectionRef;
import t3.utils.tree.DatabaseRef;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.ProgressOption;
import t3.utils.tasks.ProgressTask;
import t3.utils.operations.TaskQueue;
import t3.utils.swt.SwtUtils;
import t3.utils.tasks.copy.CopyConflictChecker;
import t3.utils.tasks.copy.prepare.CopyPreparation;

public class CollectionCopyController {
    private final Shell shell;
    private final MongoAppContext appContext;
    private final TaskManager progressFactory;
    private final TaskQueue taskQueue;
    private final ConnectionSelection view;
    /**
     * Built once in the constructor and shared by all copy requests; it receives the shell through
     * a supplier and creates the handlers and preparations used below.
     */
    private final CopyConflictChecker conflictChecker;

    public CollectionCopyController(final TaskManager progressFactory, final ConnectionSelection view, final MongoAppContext mongoAppContext, final Shell shell, final TaskQueue taskQueue) {
        super();
        this.shell = shell;
        this.progressFactory = progressFactory;
        this.taskQueue = taskQueue;
        this.view = view;
        this.appContext = mongoAppContext;
        this.conflictChecker = new CopyConflictChecker(this.progressFactory, ConnectionRegistry.getInstance(), () -> this.shell);
    }

    /**
     * Returns false and queues nothing when sources are null or empty, the target is null, or
     * planCopies returns null or empty (a cancelled dialog); otherwise queues one parent progress
     * task per planned copy and returns true.
     */
    public boolean copyCollections(List<CollectionRef> sources, final CollectionRef targetP) {
        boolean rv = true;
        if (null == sources || sources.isEmpty() || targetP == null) {
            return false;
        }

        List<SettingsState> descriptors = planCopies(sources, targetP);
        if (descriptors == null || descriptors.isEmpty()) {
            return false;
        }

        // groupingBy only creates keys that have members, so a missing true or false key means no
        // states fell on that side; hence the getOrDefault calls below.
        Map<Boolean, List<SettingsState>> prepared = descriptors.stream()
                .collect(Collectors.groupingBy(this::isConflictFree));
        boolean preparedIsEmpty = prepared.getOrDefault(false, new ArrayList<>()).isEmpty();
        // When no copy needs preparation, every copy runs as a plain copy with no preparation and
        // no text appending.
        if (preparedIsEmpty) {
            // Each handler is attached both to the child copy task and to its parent progress
            // task, and only the parent is enqueued.
            for (SettingsState state : descriptors) {
                ProgressTask progressTask = createCopyProgress(state, false);
                ProgressTask copyTask = wireCopyProgress(progressTask, state);
                CopyHandler copyHandler = conflictChecker.createCopy(copyTask, state);
                copyTask.attach(copyHandler);
                progressTask.attach(copyHandler);
                taskQueue.enqueue(progressTask);
            }
        } else {
            // Preparations are gathered here so the conflict-free copies below can be created
            // against the full list; this loop has to run first.
            List<CopyPreparation> prepareTasks = new ArrayList<>();
            //First prepare the copies that are not conflict free
            List<SettingsState> preparedState = prepared.getOrDefault(false, new ArrayList<>());
            for (SettingsState state : preparedState) {
                ProgressTask pt = createCopyProgress(state, true);
                ProgressTask copyTask = wireCopyProgress(pt, state);
                CopyPreparation preparation = conflictChecker.createPreparation(copyTask, state);
                copyTask.attach(preparation.getHandler());
                pt.attach(preparation.getHandler());
                taskQueue.enqueue(pt);
                prepareTasks.add(preparation);
            }
            //Then run the conflict free copies, checked against the preparations
            for (SettingsState state : prepared.getOrDefault(true, new ArrayList<>())) {
                ProgressTask progressTask = createCopyProgress(state, false);
                ProgressTask copyTask = wireCopyProgress(progressTask, state);
                final CopyHandler copyHandler = conflictChecker.createCheckedCopy(copyTask, state, prepareTasks);
                copyTask.attach(copyHandler);
                progressTask.attach(copyHandler);
                taskQueue.enqueue(progressTask);
            }
        }
        return rv;
    }

    /**
     * appendText is true only for copies that go through preparation, which switches their
     * progress task to text appending.
     */
    private ProgressTask createCopyProgress(final SettingsState c, boolean appendText) {
        StyledString infoText = new StyledString("Source DB: ").append(c.getPrimary().getStyledLabel());
        StyledString targetText = new StyledString("Target DB: ").append(c.getSecondary().getStyledLabel());
        final ProgressTask progress = progressFactory.taskBuilder()
                .title("Copy Collection - ")
                .options(ProgressOption.PROGRESS_IN_TITLE,
                                     ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
                                     ProgressOption.NO_PROGRESS_MESSAGE_IN_DESCRIPTION)
                .descriptions(infoText, targetText)
                .build();
        if (appendText) {
            progress.enableTextAppending();
        }
        return progress;

    }

    private ProgressTask wireCopyProgress(final ProgressTask progress, SettingsState c) {
        // Two-slot array so the lambda can change it: slot 0 counts finished steps, slot 1 is the
        // total, fixed at 1. Starting at {0, 1}, the first finish raises slot 0 to 1, which
        // reaches the total and completes the parent.
        final int[] copyTaskProgress = {0, 1};
        progress.setProgress(copyTaskProgress[0], copyTaskProgress[1]);

        final Function<String, Void> success = p -> {
            SwtUtils.runInUiThread(() -> {
                copyTaskProgress[0]++;
                if (copyTaskProgress[0] >= copyTaskProgress[1]) {
                    progress.complete();
                } else {
                    progress.setProgress(copyTaskProgress[0], copyTaskProgress[1]);
                }
                // The target database is refreshed in the tree on every finished step, after the
                // counter update.
                view.refreshDatabase(c.getSecondary());
            });
            return null;
        };
        // Errors take the success path: the exception is turned into a message and passed to
        // success, whose lambda ignores its argument, so a failed copy still counts the step,
        // completes the parent and refreshes the target.
        final Consumer<Throwable> abort = e -> success.apply(ExceptionMapper.toMessage("", e));
        final ProgressTask task = progressFactory.taskBuilder()
                .parent(progress)
                .onSuccess(success)
                .onError(abort)
                .label(c.getSource().getStyledName().append(" \u2192 ").append(c.getName()))
                .options(ProgressOption.ADD_PROGRESS_AT_END)
                .build();
        return task;
    }

    /**
     * The target's collection names are listed once and reused for every default name. One
     * SettingsState holds the latest dialog answers, and each planned entry is taken from it with
     * copyState().
     */
    private List<SettingsState> planCopies(final List<CollectionRef> sources, final CollectionRef targetP) {
        List<SettingsState> copies = new ArrayList<>();
        DatabaseRef targetDatabase = targetP.getDatabaseRef();
        Connection2 targetConnection = targetP.getConnection();
        List<String> targetCollections = targetConnection.listCollectionNames(targetDatabase.getName(), true);

        SettingsState options = new SettingsState(this);
        for (CollectionRef source : sources) {
            DatabaseRef sourceDatabase = source.getDatabaseRef();
            final Connection2 sourceConnection = sourceDatabase.getDatabaseConnection();

            // Shows a dialog while options.selected is false; setSelected receives the dialog's
            // apply-to-all answer, so once it holds, remaining sources take the else branch and
            // reuse the stored answers.
            if (!options.selected) {
                String targetName = targetP.getName();
                String defaultName = uniqueCopyName(targetCollections, source);
                ExportMode exportMode = chooseExportMode(sources, targetP, targetConnection, source);

                // callSafely is given false as fallback for the shard-key lookup, and the result
                // is further combined with targetExists.
                boolean hasShardKey = (Boolean) MongoHelper.callSafely(
                        () -> MongoHelper.hasShardKey(targetConnection, targetDatabase.getName(), targetP.getName()), false) && targetExists(source);
                CopyCollectionDialog dlg = new CopyCollectionDialog(
                        shell,
                        defaultName,
                        sources.size() > 1,
                        sources.size() == 1,
                        hasShardKey,
                        exportMode);
                dlg.setApplyAllLabel("Apply to all remaining collections");
                dlg.setCollectionInfo(
                        sourceConnection,
                        sourceDatabase.getName(),
                        source.getName(),
                        targetConnection,
                        targetDatabase.getName(),
                        targetP.getName());
                int dialogAnswer = dlg.open();
                // Any answer but OK discards the copies already planned for earlier sources too,
                // so copyCollections queues nothing.
                if (dialogAnswer != Window.OK) {
                    return null;
                }
                options.setLocked(dlg.isCopyValidator());
                options.setExportSource(dlg.getCopyMode());
                options.setExportOptions(dlg.getDocumentCopyMode());
                options.setName(dlg.getTargetName());
                options.setEnabled(dlg.isCopyIndexes());
                options.setSelected(dlg.isApplyToAll());
                options.setSource(source);
                options.setPrimary(sourceDatabase);
                options.setConnectionA(sourceConnection);
                options.setSecondary(targetDatabase);
                options.setConnectionB(targetConnection);
                // The mode rules run after the dialog values are stored so they override its name
                // and clash choices; other modes keep what the dialog returned.
                if (options.getExportSource() == TargetMode.APPEND) {
                    //Force name
                    options.setName(targetName);
                } else if (options.getExportSource() == TargetMode.CREATE_NEW_TARGET) {
                    //Insert with a new id on clash
                    options.setExportOptions(DocumentClashMode.INSERT_WITH_NEW_ID_ON_CLASH);
                } else if (options.getExportSource() == TargetMode.REPLACE_TARGET) {
                    //Force to overwrite if exists
                    options.setExportOptions(DocumentClashMode.OVERWRITE_EXISTING);
                    options.setName(targetP.getName());
                }
                copies.add(options.copyState());
            } else {
                //Take prepared
                SettingsState newState = options.copyState();
                // Only the source changes per entry; the name from the earlier dialog is reused
                // unless the mode is CREATE_NEW_TARGET, so with APPEND or REPLACE_TARGET every
                // remaining source goes into the same target name.
                newState.setSource(source);
                if (options.getExportSource() == TargetMode.CREATE_NEW_TARGET) {
                    newState.setName(uniqueCopyName(targetCollections, source));
                }
                copies.add(newState);
            }
        }
        return copies;
    }

    /**
     * Example: one source differing from the target gives DEFAULT; one source onto the same
     * database, name and connection id gives COPY_INTO_SELF; two or more sources always give
     * COPY_INTO_SELF.
     */
    private ExportMode chooseExportMode(final List<CollectionRef> sources, final CollectionRef targetP, final Connection2 targetConnection, final CollectionRef source) {
        //A single collection copy uses the default mode, several collections or a copy onto
        //the same collection on the same connection use COPY_INTO_SELF.
        ExportMode exportMode = sources.size() == 1 ? ExportMode.DEFAULT : ExportMode.COPY_INTO_SELF;
        if (source.getDatabaseName().equals(targetP.getDatabaseName()) && source.getName().equals(targetP.getName())) {
            if (targetConnection.getId().equals(source.getConnection().getId())) {
                exportMode = ExportMode.COPY_INTO_SELF;
            }
        }
        return exportMode;
    }

    /**
     * Returns the source name if the target lacks it, else the first free of Copy_of_name,
     * Copy(1)_of_name, Copy(2)_of_name and so on. Example: with orders and Copy_of_orders present,
     * orders yields Copy(1)_of_orders.
     */
    private String uniqueCopyName(List<String> targetCollections, CollectionRef source) {
        String suggestedName = "";
        if (!targetCollections.contains(source.getName())) {
            return source.getName();
        }
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (i == 0) {
                suggestedName = "Copy_of_" + source.getName();
            } else {
                suggestedName = String.format("Copy(%d)_of_%s", i, source.getName());
            }
            if (!targetCollections.contains(suggestedName)) {
                break;
            }
        }
        return suggestedName;
    }

    /**
     * A REPLACE_TARGET copy is never conflict-free, whatever the checker says, so it always takes
     * the preparation path.
     */
    private boolean isConflictFree(final SettingsState c) {
        return CopyConflictChecker.canCopyWithoutConflict(c.getConnectionA(),
                                     c.getPrimary().getName(),
                                     c.getSource().getName(),
                                     c.getConnectionB(),
                                     c.getSecondary().getName(),
                                     c.getName(),
                                     c.getExportOptions())
                && c.getExportSource() != TargetMode.REPLACE_TARGET;
    }

    /**
     * Looks the collection up by name in its own database and connection; callSafely is given
     * Optional.empty() as fallback, which maps to false.
     */
    private boolean targetExists(final CollectionRef targetP) {
        final MongoDatabase cdb = targetP.getConnection().getMongoDatabase(targetP.getDatabaseName());
        final String targetCollName = targetP.getName();
        Optional tgtCol = (Optional) MongoHelper.callSafely(
                () -> MongoHelper.findCollection(cdb, targetCollName),
                Optional.empty());
        return tgtCol.isPresent();
    }


}
