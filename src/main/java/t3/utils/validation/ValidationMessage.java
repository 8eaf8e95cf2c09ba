/*
 * Immutable validation message linking a severity and a text to the object it concerns; toString
 * returns only the text.
 */
package t3.utils.validation;

public class ValidationMessage {
    private final Object source;
    private final Severity severity;
    private final String message;

    public Object getSource() {
        return source;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }


    @Override
    public String toString() {
        return message;
    }

    /**
     * Protected, so only subclasses or classes in this package create messages.
     */
    protected ValidationMessage(Object source, Severity severity, String message) {
        this.source = source;
        this.severity = severity;
        this.message = message;
    }


}
