/*
 * A focus handler for a provider key field: when focus leaves, any delayed validation still
 * pending on the panel is cancelled and the key is validated at once with the given lister and
 * listener.
 */
package t3.utils.connman.ai;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Display;

class ProviderFocusAdapter extends FocusAdapter {
    final ApiKeyPanel panel;
    final ModelLister taskQueue;
    final ModelListener binding;

    ProviderFocusAdapter(ApiKeyPanel apiKeyPanel, ModelLister modelLister, ModelListener modelListener) {
        this.panel = apiKeyPanel;
        this.taskQueue = modelLister;
        this.binding = modelListener;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        // cancel a pending delayed validation before validating right away
        if (this.panel.pendingValidation != null) {
            Display.getCurrent().timerExec(-1, this.panel.pendingValidation);
            // Clearing the reference marks that nothing is pending, so a later focus loss does not
            // cancel it a second time.
            this.panel.pendingValidation = null;
        }
        this.panel.validate(this.taskQueue, this.binding);
    }
}
