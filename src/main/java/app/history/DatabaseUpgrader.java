/*
 * Runs a one-time schema migration over the history database files on a background executor, then
 * records the new database version in the app preferences. startUpgrade checks the stored version.
 * If it is below 1, the code walks the database directory and skips files named c.db. For each
 * file the registry resolves, it runs SchemaMigrator inside one transaction and releases the
 * registry entry afterwards. The version is set to 1 and saved only when the whole walk finishes
 * without an exception, so a failure makes the next start retry every file.
 */
package app.history;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.store.sqlite.SchemaMigrator;
import t3.history.store.sqlite.pool.DatabaseFile;
import t3.history.store.sqlite.pool.DatabaseRegistry;
import t3.utils.concurrent.TaskExecutors;
import t3.utils.store.AppPreferences;

public class DatabaseUpgrader {

    private final int concurrency = 1;


    /**
     * Starts the upgrade process.
     *
     * @return CompletableFuture tracking the overall job
     */
    public CompletableFuture startUpgrade() {
        if (AppPreferences.getInstance().getDatabaseVersion() < 1) {
            // A failed upgrade completes exceptionally and leaves the version as it was.
            return CompletableFuture.runAsync(this::upgradeDatabases, TaskExecutors.BACKGROUND).handle((v, e) -> {
                // handle turns both outcomes into a normal completion with null. On failure the
                // error is only logged and the stored version is left unchanged.
                if (e == null) {
                    AppPreferences.getInstance().setDatabaseVersion(1);
                    // ensure persisted change of database
                    AppPreferences.getInstance().save();
                } else {
                    Logger.error(e);
                }

                return null;
            });
        }

        // if not to upgrade then return dummy result
        return CompletableFuture.completedFuture(null);
    }

    private void upgradeDatabases() {
        try {
            // A missing directory counts as success, so the version is still raised to 1.
            if (!Files.exists(DatabaseFile.DIRECTORY)) {
                return;
            }

            try (Stream<Path> files = Files.walk(DatabaseFile.DIRECTORY)) {
                // The walk is collected into a list before any database is opened, and
                // try-with-resources closes the stream.
                List<Path> list = files.toList();

                for (Path dbFile : list) {
                    // Any regular file not named c.db is treated as a history database;
                    // directories from the walk are skipped.
                    if (Files.isRegularFile(dbFile) && !dbFile.getFileName().toString().equals("c.db")) {
                        // Files the registry cannot resolve are left untouched and do not count as
                        // failures.
                        Optional<DatabaseFile> dbOp = DatabaseRegistry.lookup(dbFile.toString());

                        if (dbOp.isPresent()) {
                            try (Connection conn = dbOp.get().getConnection()) {
                                // Auto-commit is turned off so the migration of this file commits
                                // or rolls back as one unit.
                                conn.setAutoCommit(false);

                                try {
                                    // The supplier hands the migrator this same connection, so its
                                    // statements join the open transaction.
                                    SchemaMigrator migrator = new SchemaMigrator(() -> conn);
                                    migrator.migrate();

                                    conn.commit();
                                } catch (SQLException e) {
                                    conn.rollback();
                                    throw e;
                                }
                            } finally {
                                // The release runs even when migration throws, so the file's
                                // registry entry is freed before the error propagates.
                                DatabaseRegistry.release(dbFile.toString());
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Failed, so the version stays and the next start tries again.
            throw new RuntimeException(e);
        }

    }
}
