/*
 * Starts export work on background threads. start2 and submit each wrap the data source, progress
 * listener and writer factory in an ExportTask that is handed this runner, and each starts that
 * task on a new named thread. start2 also returns the task's future, while submit returns nothing.
 * The lock, the stop flag and the preserve-order and fail-on-error settings are package-visible
 * state that the tasks can reach through the runner, and the setters return this for chaining.
 */
package t3.utils.export.source;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import app.utils.NamedThread;
import app.utils.ProgressListener;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.transfer.data.source.DataSource;

public class ExportRunner {
    ReentrantLock lock = new ReentrantLock();
    /**
     * The flag is volatile so that a write made by stop on one thread is visible to a worker
     * thread.
     */
    volatile boolean stopRequested = false;
    boolean preserveOrder = false;
    boolean failOnError = false;

    /**
     * Synchronized, so concurrent calls create and launch tasks one at a time; the task runs on
     * its own thread, so this returns at once.
     */
    public synchronized CompletableFuture start2(DataSource dataSource, ProgressListener<DocumentRoot, DataSource, Integer> statusListener, Consumer writerFactory) {
        ExportTask worker = new ExportTask(this, dataSource, statusListener, writerFactory);
        startWorker(worker);
        return worker.getFuture();
    }

    private static void startWorker(ExportTask task) {
        (new NamedThread(task, "SchemaScannableExportSource::getSchema")).start();
    }

    public synchronized void submit(DataSource dataSource, ProgressListener<DocumentRoot, DataSource, Integer> statusListener, Consumer writerFactory) {
        ExportTask worker = new ExportTask(this, dataSource, statusListener, writerFactory);
        startWorker(worker);
    }

    /**
     * Requests a stop; the request is only recorded while the lock is held.
     */
    public void stop() {
        if (lock.isLocked()) {
            stopRequested = true;
        }
    }

    /**
     * Set preserving order for write operation.
     *
     * @return this runner
     */
    public ExportRunner setPreserveOrder(boolean preserveOrder) {
        this.preserveOrder = preserveOrder;
        return this;
    }

    public ExportRunner setFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
        return this;
    }

}
