/*
 * Builds one NotificationMessage: the constructor creates it from an id and text, each with method
 * sets one field and returns the builder for chaining, and build hands the message over.
 */
package t3.eldanex.gui.notifications;

import com.google.common.base.Preconditions;

import t3.utils.connman.model.ConnectionInfo;

/*
 * Simple builder for constructing a NotificationMessage.
 */
public class BannerBuilder {

    private NotificationMessage notification;

    public BannerBuilder(RenameTaskListener id, String msg) {
        notification = new NotificationMessage(id, msg);
    }

    /**
     * Clears the field after handing the message out, so the builder is single-use, and a with
     * call after build fails on the null field.
     */
    public NotificationMessage build() {
        NotificationMessage out = notification;
        notification = null;
        return out;
    }

    public BannerBuilder withDismissible() {
        notification.dismissible = true;
        return this;
    }

    public BannerBuilder withUser(ConnectionInfo user) {
        Preconditions.checkNotNull(user);
        notification.connectionInfo = user;
        return this;
    }

    public BannerBuilder withStore(BannerStore store) {
        Preconditions.checkNotNull(store);
        notification.store = store;
        return this;
    }
}
