/*
 * Enables the custom path field and browse toolbar whenever the custom-path radio fires, without
 * checking whether it was selected or deselected.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectCustomPathListener extends SelectionAdapter {
    final MongoShellPanel owner;

    SelectCustomPathListener(MongoShellPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setCustomPathEnabled(true);
    }
}
