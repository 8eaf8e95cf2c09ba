/*
 * Keeps the mongorc path field and browse toolbar in step with the mongorc checkbox. Each toggle
 * copies the checkbox state onto both, then refreshes the browse item's icon so its Linux
 * disabled-image handling matches.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

class MongorcToggleListener extends SelectionAdapter {
    final ToolItem toolItem;
    final MongoShellPanel owner;

    MongorcToggleListener(MongoShellPanel owner, ToolItem toolItem) {
        super();
        this.owner = owner;
        this.toolItem = toolItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean enabled = owner.mongorcCheckbox.getSelection();
        owner.mongorcText.setEnabled(enabled);
        owner.mongorcToolBar.setEnabled(enabled);
        owner.updateBrowseIcon(toolItem);
    }
}
