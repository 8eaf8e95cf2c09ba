/*
 * Handles selection events of the panel's bundled mongosh radio by disabling the custom path
 * controls.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MongoshOptionListener extends SelectionAdapter {
    final MongoShellPanel owner;

    MongoshOptionListener(MongoShellPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setCustomPathEnabled(false);
        // Radios also fire when deselected, so the mongosh version lookup runs only when this
        // radio has just become selected.
        if (owner.mongoshRadio.getSelection()) {
            owner.refreshMongoshVersion();
        }
    }
}
