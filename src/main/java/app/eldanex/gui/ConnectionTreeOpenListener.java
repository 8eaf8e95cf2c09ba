/*
 * On selection, records a validator-open telemetry event tagged "connectionTree", then asks the
 * owner's AppWindow to open the validator.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.AiHelperTelemetry;

class ConnectionTreeOpenListener extends SelectionAdapter {
    final ConnectionSelection owner;

    ConnectionTreeOpenListener(ConnectionSelection owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        AiHelperTelemetry.INSTANCE.logValidatorOpen("connectionTree");
        owner.appWindow.openValidator();
    }
}
