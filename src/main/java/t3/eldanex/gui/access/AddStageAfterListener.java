package t3.eldanex.gui.access;

import t3.utils.data.model.UserEntry;

/**
 * Result of a user operation: Done carries the value, while Failed carries the value and the
 * error.
 */
class AddStageAfterListener {
    final UserEntry value;
    final DuplicateStageListener status;
    /**
     * Stays null for Done results.
     */
    Throwable error;
    final UserTabView userTab;

    public AddStageAfterListener(UserTabView userTab, UserEntry value) {
        this.userTab = userTab;
        this.value = value;
        this.status = DuplicateStageListener.Done;
    }

    public AddStageAfterListener(UserTabView userTab, UserEntry value, Throwable error) {
        this.userTab = userTab;
        this.value = value;
        this.error = error;
        this.status = DuplicateStageListener.Failed;
    }

    public DuplicateStageListener getStatus() {
        return status;
    }

    public UserEntry getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }
}
