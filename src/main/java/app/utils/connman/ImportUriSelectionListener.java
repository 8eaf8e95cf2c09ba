/*
 * Asks the user for a connection URI in a JFace InputDialog and passes it to the editor's
 * importUri.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportUriSelectionListener extends SelectionAdapter {

    final ConnectionEditor owner;

    ImportUriSelectionListener(final ConnectionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final InputDialog dialog = new InputDialog(owner.getShell(),
                "Import URI", "Enter your connection URI:", "", null);
        // Cancel leaves the editor untouched. On OK, leading and trailing whitespace is stripped
        // first, so a pasted URI with stray spaces or newlines still imports.
        if (dialog.open() == Window.OK) {
            owner.importUri(dialog.getValue().strip(), true);
        }
    }
}
