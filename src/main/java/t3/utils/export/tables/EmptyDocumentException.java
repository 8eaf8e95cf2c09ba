/*
 * Export error with a prefixed message, e.g. "bad row" becomes "Empty document, error: bad row".
 */
package t3.utils.export.tables;

public class EmptyDocumentException extends ExportException {
    public EmptyDocumentException(final String message, final Throwable reason) {
        super("Empty document, error: " + message, reason);
    }
}
