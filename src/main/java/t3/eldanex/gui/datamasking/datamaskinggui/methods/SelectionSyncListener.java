/*
 * Copies the owning editor's toggle state into its selected field on each selection event, so that
 * field follows the toggle after every user click.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.methods;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionSyncListener extends SelectionAdapter {
        SelectionSyncListener(MethodEditorBase query) {
            this.owner = query;
        }
        @Override
        public void widgetSelected(SelectionEvent event) {
            owner.selected = owner.toggle.getSelection();
        }

        final MethodEditorBase owner;
    }
