package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This class listens for selection changes in the custom collation checkbox
 * and performs several actions in response:
 * 1. Updates the collation mode flag (useCustomCollation)
 * 2. Re-renders the row layout (refreshRows())
 * 3. Updates the controls (updateControls())
 * 4. Notifies all registered change listeners
 * 5. Marks the form as changed (markChanged())
 * 
 * Nothing is done once the custom collation checkbox has been disposed.
 */
class SelectionRefreshListener extends SelectionAdapter {
    final CollationOptionsComposite owner;

    SelectionRefreshListener(CollationOptionsComposite collationOptionsComposite) {
        this.owner = collationOptionsComposite;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        // A selection event can still arrive after the composite is torn down; reading the
        // checkbox then would throw, so the early return keeps every later step from running.
        if (owner.customCollationCheckbox.isDisposed()) {
            return;
        }
        // The flag is set first because refreshRows and updateControls read it; listeners are
        // notified only after the rows and controls reflect the new mode.
        owner.useCustomCollation = owner.customCollationCheckbox.getSelection();
        owner.refreshRows();
        owner.updateControls();
        owner.notifyChangeListeners();
        owner.markChanged();
    }
}
