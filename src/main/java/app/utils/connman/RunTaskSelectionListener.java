/*
 * Copies the run-task checkbox state into the listener's runTask field whenever the checkbox is
 * selected or cleared.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunTaskSelectionListener extends SelectionAdapter {

    final RunTaskListener owner;

    RunTaskSelectionListener(final RunTaskListener owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.runTask = owner.runTaskButton.getSelection();
    }
}
