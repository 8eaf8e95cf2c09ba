/*
 * Redraws a role picker when a user lookup completes, and skips that once the picker's widgets are
 * gone; the user value is ignored and null is always returned.
 */
package t3.eldanex.gui.access;

import com.google.common.base.Function;

import t3.utils.data.model.UserEntry;

class PickerRefreshCallback implements Function<UserEntry, Void> {
    final RolePicker picker;


    PickerRefreshCallback(RolePicker picker) {
        this.picker = picker;
    }

    /**
     * Refreshes the picker when a user result arrives, unless its composite is already disposed.
     */
    @Override
    public Void apply(UserEntry v) {
        if (this.picker.composite.isDisposed()) {
            return null;
        } else {
            this.picker.refreshView();
            return null;
        }
    }
}
