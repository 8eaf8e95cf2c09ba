/*
 * Pairs a user with the outcome of one operation of a batch, so all outcomes can be reported after
 * the batch has run; the constructor that is called sets the status, and only the failing one sets
 * error.
 */
package t3.eldanex.gui.access;

import t3.utils.data.model.UserEntry;

/**
 * Result of a user operation: Done carries the value, while Failed carries the value and the
 * error.
 */
class UserResult {
    final UserEntry value;
    final UserResultStatus status;
    /**
     * Stays null for Done results.
     */
    Throwable error;
    /**
     * The tab that ran the batch.
     */
    final UserTabView userTab;

    public UserResult(UserTabView userTab, UserEntry value) {
        this.userTab = userTab;
        this.value = value;
        this.status = UserResultStatus.Done;
    }

    public UserResult(UserTabView userTab, UserEntry value, Throwable error) {
        this.userTab = userTab;
        this.value = value;
        this.error = error;
        this.status = UserResultStatus.Failed;
    }

    public UserResultStatus getStatus() {
        return status;
    }

    public UserEntry getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }
}
