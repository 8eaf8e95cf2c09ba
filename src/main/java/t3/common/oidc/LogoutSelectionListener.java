package t3.common.oidc;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ClipboardHelper;

/**
 * Despite its name, this listener copies the dialog's user code to the clipboard.
 */
class LogoutSelectionListener extends SelectionAdapter {
    final UserCodeDialog logoutContext;

    LogoutSelectionListener(UserCodeDialog dialog) {
        this.logoutContext = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads userCode when clicked, not when the listener is built.
        ClipboardHelper.copy(logoutContext.userCode);
    }

}
