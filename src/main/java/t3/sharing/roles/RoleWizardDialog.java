/*
 * Wizard dialog that blocks closing and navigation while a BusyWizardPage runs its page action.
 * The navigating flag is raised around that action. While it is raised, close returns false and
 * updateButtons disables Back, Next and Finish; at other times they stay as the base class set
 * them.
 */
package t3.sharing.roles;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.SwtUtils;
import t3.utils.gui.wizard.BaseWizardDialog;
import t3.utils.gui.wizard.BusyWizardPage;
import t3.utils.gui.wizard.TableViewController;

public class RoleWizardDialog extends BaseWizardDialog {

    private boolean navigating;

    public RoleWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    public RoleWizardDialog(Shell parentShell, IWizard newWizard, boolean exportEnabled) {
        super(parentShell, newWizard, exportEnabled);
    }

    public RoleWizardDialog(Shell parentShell, IWizard newWizard, TableViewController controller, boolean exportEnabled) {
        super(parentShell, newWizard, controller, exportEnabled);
    }

    public RoleWizardDialog(Shell parentShell, IWizard newWizard, TableViewController controller, boolean exportEnabled, boolean pushdown, boolean deletable) {
        super(parentShell, newWizard, controller, exportEnabled, pushdown, deletable);
    }

    @Override
    public boolean close() {
        if(navigating) {
            return false;
        }
        return super.close();
    }

    @Override
    protected void performPageAction() {
        if(getCurrentPage() instanceof BusyWizardPage) {
            // The flag is set and the buttons refreshed before the action starts. The finally
            // block clears the flag and restores the buttons even when the action throws.
            navigating = true;
            updateButtons();
            try {
                super.performPageAction();
            } finally {
                navigating = false;
                updateButtons();
            }
        } else {
            super.performPageAction();
        }
    }

    @Override
    public void updateButtons() {
        super.updateButtons();

        if(SwtUtils.isPresent(backButton)) {
            // ANDing with the current state can only disable a button, never enable one that the
            // base class turned off.
            backButton.setEnabled(backButton.getEnabled() && !navigating);
        }

        if(SwtUtils.isPresent(nextButton)) {
            nextButton.setEnabled(nextButton.getEnabled() && !navigating);
        }

        if(SwtUtils.isPresent(finishButton)) {
            finishButton.setEnabled(finishButton.getEnabled() && !navigating);
        }
    }
}
