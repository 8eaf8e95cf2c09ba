package t3.utils.explain.ui;

/**
 * Signals a coordinate outside a viewport.
 */
@SuppressWarnings("serial")
public class ViewportException extends IllegalArgumentException {
    /**
     * It is unchecked, so callers need not catch it.
     */
    public ViewportException(String message) {
        super(message);
    }
}
