/*
 * Wizard for changing members' roles on a shared target, built from a single ManageUserRolePage.
 * Finishing does extra work only when the target's role is ADMIN and the current page is a
 * RolePage. In that case the page is disabled and its updates are applied through
 * RolePage.applyPermissions under a busy cursor. Telemetry then receives the outcome and the cause
 * class names of any errors. Otherwise the base finish runs.
 */
package t3.sharing.roles;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;

import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.gui.wizard.WizardBase;
import t3.eldanex.mongodb.app.AppStartup;
import t3.sharing.ShareRole;
import t3.sharing.ShareTarget;
import folder.sharing.RolePage;

public class ManageUserRoleWizard extends WizardBase {

    private RolePage rolePage;
    private final ShareTarget target;

    public ManageUserRoleWizard(ShareTarget target) {
        this.target = target;

        AiHelperTelemetry.INSTANCE.logManageUserRoleForSharedFolderOpened();
    }

    @Override
    public void addPages() {

        // Vetoing Return traversal stops the Enter key from triggering the dialog's default
        // button.
        getShell().addListener(SWT.Traverse, event -> {
            if (event.detail == SWT.TRAVERSE_RETURN) {
                //Ignore Return key traversal on this wizard's shell
                event.doit = false;
            }
        });

        rolePage = new ManageUserRolePage(this, target);
        addWizardPage(rolePage);
    }

    @Override
    public boolean performFinish() {
        if(target.getRole() == ShareRole.ADMIN) {
            IWizardPage currentPage = getContainer().getCurrentPage();
            if(currentPage instanceof RolePage rp) {
                rp.setEnabled(false);

                AtomicBoolean success = new AtomicBoolean();
                BusyIndicator.showWhile(getShell().getDisplay(), () -> {
                    AppStartup.runOnUiThread(() -> {
                        success.set(applyRoleChange());
                    });
                });

                rp.setEnabled(true);
                // Returning false keeps the wizard open after a failed apply.
                return success.get();
            }
        }
        return super.performFinish();
    }

    private boolean applyRoleChange() {
        ArrayList errors = new ArrayList();
        // Only exceptions that have a cause are recorded, by the cause's class name; any other
        // exception leaves no entry.
        Consumer errorHandler = (Consumer<Exception>) e -> {
            if(e.getCause() != null) {
                errors.add(e.getCause().getClass().getName());
            }
        };

        var success = RolePage.applyPermissions(target, rolePage.getUpdates(), errorHandler, getShell());

        AiHelperTelemetry.INSTANCE.logUserRoleChangedForSharedFolder(success, errors);
        return success;
    }
}
