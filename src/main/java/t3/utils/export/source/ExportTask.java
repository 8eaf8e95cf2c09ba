/*
 * Reads a data source to its end for a runner, writing and profiling each document, and reports
 * the result through both a listener and a CompletableFuture. The runner's lock runs the tasks of
 * one runner one at a time. Its stopRequested flag, shared with whoever wants to stop the read, is
 * cleared when a task starts and again when it ends. Callers wait on getFuture, which completes
 * normally after the listener has been told and exceptionally on any failure.
 */
package t3.utils.export.source;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.ProgressListener;
import app.utils.connman.StatsService;
import app.utils.export.SqlColumnMapping;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.ObjectField;
import t3.utils.transfer.data.source.DataSource;

/**
 * One run of an {@link ExportRunner}: reads every document of a data source, hands each to the
 * writer (when there is one) and merges it into a schema, a document tree whose nodes are the
 * fields seen, each counting the types its values had ({@link SqlColumnMapping}). Embedded
 * documents are merged field by field; arrays count as one value of type array. At the end the
 * status listener gets the schema, the data source and the number of documents read. A stop
 * request ends the reading early (the schema then covers the documents read so far).
 */
class ExportTask implements Runnable {

    private final ExportRunner runner;
    private final DataSource dataSource;
    private final ProgressListener<DocumentRoot, DataSource, Integer> statusListener;
    private final Consumer writer;
    private final CompletableFuture<Void> future = new CompletableFuture<>();

    ExportTask(ExportRunner runner, DataSource dataSource, ProgressListener<DocumentRoot, DataSource, Integer> statusListener, Consumer writer) {
        this.runner = runner;
        this.dataSource = dataSource;
        this.statusListener = statusListener;
        this.writer = writer;
    }

    CompletableFuture<Void> getFuture() {
        return future;
    }

    @Override
    public void run() {
        // Held for the whole run, so the flag resets and the reading never overlap with another
        // task of the same runner.
        runner.lock.lock();
        try {
            runner.stopRequested = false;
            DocumentRoot schema = new DocumentRoot("", "_id");
            int count = 0;
            try {
                // The flag is checked before each document, so a stop takes effect once the
                // current document is done. The documents read so far stay in the schema and the
                // count.
                while (!runner.stopRequested && dataSource.hasNext()) {
                    Document document = dataSource.next();
                    try {
                        if (writer != null) {
                            writer.accept(document);
                        }
                        merge(schema, StatsService.toDocumentRoot(document));
                        count++;
                    } catch (RuntimeException e) {
                        if (runner.failOnError) {
                            throw e;
                        }
                        Logger.warn(e, "Skipped a document of " + dataSource.getName());
                    }
                }
            } finally {
                // Runs on every way out of the loop, a failure or a stop included; a failure in
                // close itself also reaches the outer catch.
                dataSource.close();
            }
            // Reached only when the loop ended without an exception, at the end of the data or on
            // a stop. An exception thrown by the listener fails the future too.
            if (statusListener != null) {
                statusListener.accept(schema, dataSource, count);
            }
            future.complete(null);
        } catch (Throwable e) {
            Logger.error(e, "Reading " + dataSource.getName() + " failed");
            future.completeExceptionally(e);
        } finally {
            // Cleared again so a stop request made during this run does not stop the next task.
            runner.stopRequested = false;
            runner.lock.unlock();
        }
    }

    /**
     * Folds each field of the document into the schema node of the same name at the same level,
     * creating the node on first sight. It recurses into embedded documents.
     */
    private static void merge(ObjectField schema, ObjectField document) {
        for (DocumentEventListener field : (java.util.List<DocumentEventListener>) document.getChildren()) {
            DocumentEventListener node = schema.getChildByName(field.getName());
            if (node == null) {
                // A new object node starts empty and is filled by the recursive merge below; any
                // other field gets a plain node carrying its type.
                node = field instanceof ObjectField ? new ObjectField(field.getName())
                        : new DocumentEventListener(field.getName(), field.getType());
                schema.add(node);
            }
            // Records the value's type on the node every time the field appears, so the node
            // gathers how often each type occurred.
            SqlColumnMapping.record(node, field.getType());
            // Recurses only when both the schema node and the value are objects. A node first
            // created for a non-object value stays a plain node, so later embedded documents under
            // that name add a type count but no child fields.
            if (field instanceof ObjectField && node instanceof ObjectField) {
                merge((ObjectField) node, (ObjectField) field);
            }
        }
    }
}
