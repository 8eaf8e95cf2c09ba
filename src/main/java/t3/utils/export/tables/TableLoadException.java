/*
 * Unchecked exception carrying a message and the underlying cause.
 */
package t3.utils.export.tables;

public class TableLoadException extends RuntimeException {
    public TableLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
