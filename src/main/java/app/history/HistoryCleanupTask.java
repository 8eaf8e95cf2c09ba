/*
 * Runs one pass of history cleanup over each regular file except c.db in the history directory, by
 * total size and then by age, depending on which limits are enabled in the app preferences. A
 * static flag on HistoryCleaner keeps two runs from cleaning at once. For each file, the code
 * loads all collection entries and puts their child history records into a priority queue, oldest
 * first. It then purges entries from that queue one at a time, and each purge deletes matching
 * rows from up to three tables and commits. Databases the registry reports as opened are skipped,
 * and each file's registry entry is released after use.
 */
package app.history;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.history.action.ActionId;
import app.store.sqlite.ActionDao;
import app.store.sqlite.ChildStore;
import app.store.sqlite.CollectionDao;
import app.store.sqlite.CollectionEntry;
import app.store.sqlite.SchemaMigrator;
import t3.history.store.entity.HistoryRecord;
import t3.history.store.sqlite.pool.DatabaseFile;
import t3.history.store.sqlite.pool.DatabaseRegistry;
import t3.utils.gui.proxy.Period;
import t3.utils.gui.proxy.PeriodUnit;
import t3.utils.gui.proxy.SizeRetentionPolicy;
import t3.utils.store.AppPreferences;

class HistoryCleanupTask implements Runnable {

    final HistoryCleaner cleaner;

    HistoryCleanupTask(HistoryCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        // Tracks whether this run set the flag, so an early return or a failure never clears a
        // flag held by another run.
        boolean claimed = false;
        try {
            Logger.info(LocalDateTime.now() + cleaner.prefix + " -> run");
            // This check comes before the claim, so a missing directory returns without touching
            // the flag.
            if (!Files.exists(DatabaseFile.DIRECTORY)) {
                Logger.warn(LocalDateTime.now() + cleaner.prefix + " -> file [" + DatabaseFile.DIRECTORY + "] doesn't exist -> return");
                return;
            }

            // Atomic claim of the flag. If another run holds it, this run returns. The finally
            // block resets the flag only when this run claimed it.
            if (!HistoryCleaner.cleaning.compareAndSet(false, true)) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> one instance is busy with cleaning so return");
                return;
            }
            claimed = true;

            boolean enablePurgeHistoryBySizeLimit = AppPreferences.getInstance().isPurgeBySizeEnabled();
            boolean enablePurgeHistoryByDateLimit = AppPreferences.getInstance().isPurgeByDateEnabled();

            if (enablePurgeHistoryBySizeLimit) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> enablePurgeHistoryBySizeLimit is enabled");
                // The preference string is parsed on each run, so a changed limit takes effect on
                // the next run.
                SizeRetentionPolicy sizeRetentionPolicy = SizeRetentionPolicy.parse(AppPreferences.getInstance().getSizeLimit());
                long sizeOfDirBt = cleaner.getHistorySize();
                long historyLimitBt = sizeRetentionPolicy.getLimitBytes();

                // The test is strictly greater. Example: 120 MB of history against a 100 MB limit
                // starts purging, while exactly 100 MB skips it.
                if (sizeOfDirBt > historyLimitBt) {
                    try (Stream<Path> files = Files.walk(DatabaseFile.DIRECTORY)) {
                        List<Path> list = files.toList();

                        // Files are processed in walk order. Once the total is at or under the
                        // limit, later files are still opened but lose nothing.
                        for (Path dbFile : list) {
                            cleanBySize(historyLimitBt, dbFile);
                            cleaner.getHistorySize(); // recalculate history directory size
                        }
                    }
                } else {
                    Logger.info(LocalDateTime.now() + cleaner.prefix + "-> sizeOfDirBt [" + sizeOfDirBt + "] is <= than historyLimitBt [" + historyLimitBt
                            + "] -> skip cleaning");
                }
            }

            // Runs after the size pass, so entries that pass left behind can still be removed by
            // age in the same run.
            if (enablePurgeHistoryByDateLimit) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> enablePurgeHistoryByDateLimit is enabled");
                Period dateLimit = Period.decode(AppPreferences.getInstance().getDateLimit());

                try (Stream<Path> files = Files.walk(DatabaseFile.DIRECTORY)) {
                    List<Path> list = files.toList();

                    for (Path dbFile : list) {
                        cleanByDate(dateLimit, dbFile);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole run and leaves the remaining files unprocessed. The
            // thread's interrupt flag is set before the finally block clears the cleaning flag.
            Logger.error(e);
            Thread.currentThread().interrupt();
        } finally {
            if (claimed) {
                HistoryCleaner.cleaning.set(false);
            }
        }
    }

    /**
     * Purges each record of one database file whose age, counted in whole months or days by the
     * limit's unit, reaches the limit count. A unit other than MONTH or DAY purges nothing.
     */
    private void cleanByDate(Period dateLimit, Path dbFile) throws SQLException {
        if (Files.isRegularFile(dbFile) && !dbFile.getFileName().toString().equals("c.db")) {
            // A file the registry already reports as opened is skipped for this run.
            if (DatabaseRegistry.isOpened(dbFile.toString())) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + dbFile);
                return;
            }

            // Every queued entry is examined whatever its age, but in oldest-first order.
            PriorityQueue<CleanupEntry> queue = new PriorityQueue<>((CleanupEntry e1, CleanupEntry e2) -> cleaner.compareEntries(
                    e1, e2));

            Optional<DatabaseFile> dbOp = DatabaseRegistry.lookup(dbFile.toString());

            // double check if database is opened
            if (dbOp.isPresent()) {
                try (Connection conn = dbOp.get().getConnection()) {
                    ChildStore childStore = new ChildStore(() -> conn);
                    HashSet<CollectionEntry> records = loadRecords(conn);

                    // Each child record is queued with the collection id and summary id it came
                    // from, and purgeEntry passes these to the table checks and deletes.
                    for (CollectionEntry record : records) {
                        List<HistoryRecord> entries = childStore.listChildren(record.getSummaryId());
                        entries.forEach(v -> queue.add(new CleanupEntry(record.getCollectionId(), record.getSummaryId(), v)));
                    }

                    while (!queue.isEmpty()) {
                        CleanupEntry entry = queue.poll();

                        HistoryRecord ce = entry.record;
                        String collectionName = entry.ownerKey;
                        String summaryName = entry.recordKey;
                        LocalDateTime executionTime = ce.getTime();
                        ActionId id = ce.getActionId();

                        if (dateLimit.getUnit() == PeriodUnit.MONTH) {
                            // ChronoUnit counts only complete months. Example: with a limit of 3
                            // MONTH, a record from 3 months and 2 days ago gives 3 and is purged,
                            // while one from 2 months and 29 days ago gives 2 and is kept.
                            long amount = ChronoUnit.MONTHS.between(executionTime, LocalDateTime.now());
                            if (amount >= dateLimit.getCount()) {
                                purgeEntry(conn, id, collectionName, summaryName);
                            }
                        } else if (dateLimit.getUnit() == PeriodUnit.DAY) {
                            // Whole days count the same way: with a limit of 30 DAY, a record 29
                            // days and 23 hours old gives 29 and is kept.
                            long amount = ChronoUnit.DAYS.between(executionTime, LocalDateTime.now());
                            if (amount >= dateLimit.getCount()) {
                                purgeEntry(conn, id, collectionName, summaryName);
                            }
                        }
                    }
                } finally {
                    // release database objects
                    DatabaseRegistry.release(dbFile.toString());
                }
            } else {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + dbFile);
            }
        }
    }

    /**
     * Purges records of one file oldest first until the measured history size is no longer above
     * the limit or the file has no queued records left.
     */
    private void cleanBySize(long historyLimitLt, Path dbFile) throws SQLException {
        if (Files.isRegularFile(dbFile) && !dbFile.getFileName().toString().equals("c.db")) {
            if (DatabaseRegistry.isOpened(dbFile.toString())) {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + dbFile);
                return;
            }

            PriorityQueue<CleanupEntry> queue = new PriorityQueue<>((e1, e2) -> cleaner.compareEntries(e1, e2));
            Optional<DatabaseFile> dbOp = DatabaseRegistry.lookup(dbFile.toString());

            // double check if database is opened
            if (dbOp.isPresent()) {
                try (Connection conn = dbOp.get().getConnection()) {
                    ChildStore childStore = new ChildStore(() -> conn);
                    HashSet<CollectionEntry> records = loadRecords(conn);

                    for (CollectionEntry record : records) {
                        List<HistoryRecord> entries = childStore.listChildren(record.getSummaryId());
                        entries.forEach(v -> queue.add(new CleanupEntry(record.getCollectionId(), record.getSummaryId(), v)));
                    }

                    // Size is re-measured on disk before each purge, so the loop stops at the
                    // first check that finds the total at or under the limit. Otherwise it runs
                    // until the queue is empty.
                    while (!queue.isEmpty() && (cleaner.getHistorySize() > historyLimitLt)) {
                        CleanupEntry entry = queue.poll();

                        HistoryRecord ce = entry.record;
                        String collectionName = entry.ownerKey;
                        String summaryName = entry.recordKey;

                        ActionId id = ce.getActionId();

                        purgeEntry(conn, id, collectionName, summaryName);
                    }
                } finally {
                    // release database objects
                    DatabaseRegistry.release(dbFile.toString());
                }
            } else {
                Logger.info(LocalDateTime.now() + cleaner.prefix + " -> database is opened, so skip it: " + dbFile);
            }
        }
    }

    /**
     * Deletes one action id from the collection-named tables of ActionDao and SchemaMigrator and
     * from the summary-named child table, each only if that table exists, then calls commit. On
     * SQLException it rolls back and rethrows, which ends the whole cleanup run.
     */
    private void purgeEntry(Connection conn, ActionId id, String cName, String sName) throws SQLException {
        try {
            // Each DAO is given a supplier of this same connection, so all three deletes go
            // through it before the commit below.
            ActionDao actionDao = new ActionDao(() -> conn);
            if (actionDao.tableExists(cName)) {
                actionDao.delete(cName, id);
            }

            SchemaMigrator migrator = new SchemaMigrator(() -> conn);
            if (migrator.tableExists(cName)) {
                migrator.remove(cName, id);
            }

            ChildStore childStore = new ChildStore(() -> conn);
            if (childStore.tableExists(sName)) {
                childStore.delete(sName, id);
            }

            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Iteration order of the returned HashSet is not defined; the priority queue imposes the order
     * that matters.
     */
    private HashSet<CollectionEntry> loadRecords(Connection conn) throws SQLException {
        CollectionDao collectionTable = new CollectionDao(() -> conn);
        return collectionTable.listAll();
    }
   
}
