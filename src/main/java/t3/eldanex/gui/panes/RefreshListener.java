/*
 * Handles the sidebar's refresh control. It logs a telemetry event and shows the verification
 * dialog. If the licence is still unverified, it shows a one-time notice linking to email
 * verification. Then it runs the host's refresh. The notice is a PromptDialog whose content is a
 * Link. The dialog is held in an AtomicReference so the link's listener can reach the dialog built
 * around it.
 */
package t3.eldanex.gui.panes;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import app.common.licensing.dialog.VerificationDialog;
import t3.common.license.LicenseStore;
import app.utils.gui.dialogs.PromptDialog;
import t3.utils.store.AppPreferences;
import t3.utils.telemetry.AiHelperTelemetry;

class RefreshListener extends SelectionAdapter {
    final SidebarHost host;

    RefreshListener(SidebarHost host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AiHelperTelemetry.INSTANCE.logRefreshServerResourcesClicked();
        VerificationDialog.show();
        if (!LicenseStore.isVerified()) {
            // The notice is shown only once
            boolean refreshEmailNotVerified = AppPreferences.getInstance().getGeneral().getInt("refreshEmailNotVerified") == 1;
            if (!refreshEmailNotVerified) {
                // The dialog is stored in the reference right after it is constructed, before
                // open() is called.
                AtomicReference pd = new AtomicReference();
                pd.set(new PromptDialog(this.host.getShell(), "Email not verified", null, null, 4, new String[]{IDialogConstants.OK_LABEL}, 0, (Function<Composite, Control>) (parent) -> {
                    Link link = new Link(parent, 64);
                    link.setText("You can currently only see your local resources. To create and receive shared folders, please <a>verify your email here</a>, or through the Preferences.");
                    link.addSelectionListener(new EmailLinkListener(this, pd));
                    return link;
                }));
                ((Dialog) pd.get()).open();
                // Stored as 1 after the notice, so later clicks skip it.
                AppPreferences.getInstance().getGeneral().putInt("refreshEmailNotVerified", 1);
            }
        }
        // The refresh runs whether or not the email is verified.
        this.host.runRefresh();
    }
}
