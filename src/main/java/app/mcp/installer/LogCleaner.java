package app.mcp.installer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

/**
 * Utility for deleting old log files.
 */
public class LogCleaner {

    /** Default number of days to keep log files. */
    public static final long DEFAULT_RETENTION_DAYS = 7;
    /**
     * Directory to walk; checked only when deleteOldLogs runs, so it may not exist yet at
     * construction.
     */
    private final Path logPath;
    private final long retentionDays;

    /**
     * Creates a new log cleaner.
     *
     * @param logPath      path to the directory to clean
     * @param retentionDays number of days to keep logs
     * @throws IllegalArgumentException if logPath is null or retentionDays is negative
     */
    public LogCleaner(Path logPath, long retentionDays) {
        if (logPath == null) {
            throw new IllegalArgumentException("logPath must not be null");
        }
        // Zero is allowed and makes every matching file older than the threshold at the time of
        // the call eligible.
        if (retentionDays < 0) {
            throw new IllegalArgumentException("retentionDays must be >= 0");
        }
        this.logPath = logPath;
        this.retentionDays = retentionDays;
    }

    /**
     * Deletes log files (names ending in "_log") older than the retention period.
     *
     * @return number of files deleted
     * @throws IOException if the directory walk fails
     */
    public int deleteOldLogs() throws IOException {
        // A missing or non-directory path counts as nothing to clean, not as an error, so callers
        // get 0 rather than an exception.
        if (!Files.exists(logPath) || !Files.isDirectory(logPath)) {
            Logger.debug("Log directory does not exist: {}", logPath);
            return 0;
        }

        // Cutoff in epoch millis; with the default of 7 days this is now minus 604,800,000 ms.
        long thresholdMillis = System.currentTimeMillis()
                - TimeUnit.DAYS.toMillis(retentionDays);
        // Counter is mutated inside the forEach lambda, which cannot assign a plain local.
        AtomicInteger deletedCount = new AtomicInteger(0);

        // Walk is recursive, so logs in subdirectories are also removed; the stream must be closed
        // to release directory handles.
        try (Stream<Path> stream = Files.walk(logPath)) {
            stream.filter(Files::isRegularFile)
                    .filter(path -> {
                        Path fileName = path.getFileName();
                        // Root paths have no file name, hence the null check; the suffix match is
                        // case-sensitive.
                        return fileName != null && fileName.toString().endsWith("_log");
                    })
                    .forEach(path -> {
                        try {
                            long lastModified = Files.getLastModifiedTime(path).toMillis();
                            // Strictly older than the cutoff; a file modified exactly at the
                            // threshold is kept.
                            if (lastModified < thresholdMillis) {
                                Files.delete(path);
                                deletedCount.incrementAndGet();
                                Logger.info("Deleted old log file: {}", path);
                            }
                        } catch (IOException e) {
                            // A failure on one file is logged and skipped so the remaining files
                            // are still processed.
                            Logger.warn(e, "Failed to inspect/delete file: {}", path);
                        }
                    });
        }

        return deletedCount.get();
    }

}
