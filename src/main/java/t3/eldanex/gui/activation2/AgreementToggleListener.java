/*
 * Reacts to selection on the service-manager page's license manager button. While that button is
 * selected, it turns off the access manager setting and disables every control in contentArea. On
 * each event it then has the wizard container re-evaluate its buttons.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.session.AccessManagerSettings;
import t3.utils.swt.SwtUtils;

class AgreementToggleListener extends SelectionAdapter {

    final Composite contentArea;
    final ServiceManagerPage owner;

    AgreementToggleListener(ServiceManagerPage serviceManagerPage, Composite contentArea) {
        this.owner = serviceManagerPage;
        this.contentArea = contentArea;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Nothing is re-enabled when the button is deselected; this listener only switches things
        // off.
        if (owner.licenseManagerButton.getSelection()) {
            AccessManagerSettings.getInstance().setEnabled(false);
            SwtUtils.setEnabledRecursively(contentArea, false);
        }

        // This runs on every selection event, whatever the button's state, so the navigation
        // buttons follow the current choice.
        owner.getContainer().updateButtons();
    }
}
