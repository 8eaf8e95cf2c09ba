/*
 * Deletes history database files, either all at once through resetHistory or selectively through a
 * one-shot background cleanup. resetHistory first tries to rename the whole database directory to
 * a timestamped name and deletes files from the renamed copy. If the rename fails, it deletes the
 * files in place instead. start hands a HistoryCleanupTask to a single-thread executor and shuts
 * that executor down. The task calls back into getHistorySize and compareEntries and shares the
 * static cleaning flag.
 */
package app.history;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import t3.history.store.sqlite.pool.DatabaseFile;
import app.utils.NamedThread;

/**
 * Cleans the history databases by the configured size limit or date limit.
 * The main 'c.db' file is excluded from cleaning and from the measured size.
 */
public class HistoryCleaner {
    final String prefix = "[ " + HistoryCleaner.class.getSimpleName() + " ] ";

    /**
     * Static, so it guards across all HistoryCleaner instances; HistoryCleanupTask claims and
     * clears it.
     */
    static final AtomicBoolean cleaning = new AtomicBoolean(false);
    private final ExecutorService executor = Executors.newSingleThreadExecutor(NamedThread.factory(HistoryCleaner.class.getSimpleName()));

    public static void resetHistory() {
        try {

            if (!Files.exists(DatabaseFile.DIRECTORY)) {
                return;
            }

            Optional<Path> newFile = renameForDeletion();
            if (newFile.isPresent()) {
                Path renamedHistoryDir = newFile.get();
                // deleteAllFiles removes only regular files. A renamed directory that still holds
                // subdirectories makes deleteIfExists throw, and the catch below logs that error.
                deleteAllFiles(renamedHistoryDir);
                Files.deleteIfExists(renamedHistoryDir);
            } else {
                // do lazy deletion
                deleteAllFiles(DatabaseFile.DIRECTORY);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void deleteAllFiles(Path historyDir) throws IOException {
        try (Stream<Path> files = Files.walk(historyDir)) {
            List<Path> list = files.toList();
            for (Path historyFile : list) {
                if (Files.isRegularFile(historyFile)) {
                    Files.deleteIfExists(historyFile);
                }
            }
        }
    }

    private static Optional<Path> renameForDeletion() {
        String stringPath = null;
        try {
            // rename main history folder for proper deletion
            stringPath = DatabaseFile.DIRECTORY.toString() + "_" + System.currentTimeMillis() + "_delete_me";
            // renameTo reports failure by returning false rather than throwing, which yields the
            // empty result and the in-place fallback.
            boolean result = DatabaseFile.DIRECTORY.toFile().renameTo(new File(stringPath));

            if (result) {
                return Optional.of(Path.of(stringPath));
            }

            return Optional.empty();
        } catch (Exception e) {
            Logger.error(e);
            try {
                if (stringPath != null) {
                    Files.deleteIfExists(Path.of(stringPath));
                }
            } catch (Exception exp) {
                Logger.error(e);
            }
            return Optional.empty();
        }
    }

    /**
     * Runs the history clean up once on a background thread
     */
    public void start() {
        executor.execute(new HistoryCleanupTask(this));
        // shutdown lets the queued task finish but rejects later submissions. A second call to
        // start on the same instance therefore throws RejectedExecutionException, so each instance
        // runs cleanup at most once.
        executor.shutdown();
    }

    final long getHistorySize() {
        long sumbt = 0;
        Path main = Path.of(DatabaseFile.DIRECTORY.toString(), File.separator, "c.db");
        if (Files.exists(main)) {
            sumbt = sumbt + FileUtils.sizeOf(main.toFile());
        }

        // Only the top-level c.db is subtracted. Example: a 50 MB directory holding a 10 MB c.db
        // reports 40 MB.
        return FileUtils.sizeOfDirectory(DatabaseFile.DIRECTORY.toFile()) - sumbt;
    }

    final int compareEntries(CleanupEntry e1, CleanupEntry e2) {
        // Earlier record time sorts first, so the task's priority queues hand out the oldest
        // entries first.
        return e1.record.getTime().compareTo(e2.record.getTime());
    }

}
