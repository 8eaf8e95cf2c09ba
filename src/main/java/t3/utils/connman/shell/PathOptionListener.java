/*
 * Disables the panel's custom path field and browse toolbar whenever the PATH radio fires,
 * including when it is deselected.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PathOptionListener extends SelectionAdapter {
    final MongoShellPanel owner;

    PathOptionListener(MongoShellPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setCustomPathEnabled(false);
    }
}
