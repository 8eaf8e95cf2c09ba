/*
 * Handles selection events of the panel's bundled legacy mongo radio by disabling the custom path
 * controls.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongoOptionListener extends SelectionAdapter {
    final MongoShellPanel owner;

    MongoOptionListener(MongoShellPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setCustomPathEnabled(false);
        // SWT radios also fire when they are deselected, so the version lookup runs only when this
        // radio has just become selected.
        if (owner.mongoRadio.getSelection()) {
            owner.refreshMongoVersion();
        }
    }
}
