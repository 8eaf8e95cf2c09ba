/*
 * Export error that prefixes its message with "Omit document, error: " and keeps the cause.
 */
package t3.utils.export.tables;

public class OmitDocumentException extends ExportException {
    public OmitDocumentException(String message, Throwable cause) {
        super("Omit document, error: " + message, cause);
    }
}
