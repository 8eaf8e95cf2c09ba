/*
 * Runs the banner's notice action handler, passing the banner itself as the Composite parent, when
 * the toolbar button is selected.
 */
package t3.utils.gui.license.notice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener extends SelectionAdapter {

    final LicenseBanner owner;

    ButtonSelectionListener(LicenseBanner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.notice.action.handler.accept(owner);
    }

}
