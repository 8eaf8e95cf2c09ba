/*
 * Checked base exception for export failures, holding a message and its cause.
 */
package t3.utils.export.tables;

public class ExportException extends Exception {
    public ExportException(final String message, final Throwable reason) {
        super(message, reason);
    }
}
