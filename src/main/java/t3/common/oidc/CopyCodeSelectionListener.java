/*
 * Button listener that puts the code currently held by its UserCodeDialog on the clipboard.
 */
package t3.common.oidc;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ClipboardHelper;

/**
 * Copies the dialog's user code to the clipboard.
 */
class CopyCodeSelectionListener extends SelectionAdapter {
    /**
     * Keeps the dialog rather than the code, so a code set after construction is still the one
     * copied.
     */
    final UserCodeDialog dialog;

    CopyCodeSelectionListener(UserCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads userCode when clicked, not when the listener is built.
        ClipboardHelper.copy(dialog.userCode);
    }

}
