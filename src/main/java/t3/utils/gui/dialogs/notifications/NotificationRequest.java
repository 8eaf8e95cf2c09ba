/*
 * Immutable value passed from NotificationManager through NotificationDispatcher, in one of two
 * shapes chosen by the factory used: a stackable request carries a NotificationMessage, request id
 * and close callback, and a toast request carries a style and message text. Fields outside the
 * chosen shape are null, so readers check getType first.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

public class NotificationRequest {
    /**
     * Set only by the constructors; STACKABLE or TOAST decides which getters hold data.
     */
    private final NotificationType type;
    private final Shell parentShell;
    private final NotificationMessage stackableData;
    private final UUID requestID;
    private final Runnable onClose;
    private final NotificationStyle toastData;
    private final String message;

    private NotificationRequest(Shell parentShell, NotificationMessage stackableData, UUID requestID, Runnable onClose) {
        this.type = NotificationType.STACKABLE;
        this.parentShell = parentShell;
        this.stackableData = stackableData;
        this.requestID = requestID;
        this.onClose = onClose;
        this.toastData = null;
        this.message = null;
    }

    private NotificationRequest(Shell parentShell, NotificationStyle toastData, String message) {
        this.type = NotificationType.TOAST;
        this.parentShell = parentShell;
        this.stackableData = null;
        // Toast requests have no id or close callback; NotificationManager's toast path reads only
        // the style and the message.
        this.requestID = null;
        this.onClose = null;
        this.toastData = toastData;
        this.message = message;
    }

    public static NotificationRequest create(Shell parentShell, NotificationMessage stackableData, UUID requestID,
            Runnable onClose) {
        return new NotificationRequest(parentShell, stackableData, requestID, onClose);
    }

    /**
     * Chosen by argument types: a NotificationStyle as the second argument builds a toast request.
     */
    public static NotificationRequest create(Shell parentShell, NotificationStyle toastData, String message) {
        return new NotificationRequest(parentShell, toastData, message);
    }

    public NotificationType getType() {
        return type;
    }

    public Shell getParentShell() {
        return parentShell;
    }

    public NotificationMessage getStackableData() {
        return stackableData;
    }

    public UUID getRequestID() {
        return requestID;
    }

    public Runnable getOnClose() {
        return onClose;
    }

    public NotificationStyle getToastData() {
        return toastData;
    }

    public String getMessage() {
        return message;
    }
}
