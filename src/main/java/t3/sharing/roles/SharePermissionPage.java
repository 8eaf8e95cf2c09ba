/*
 * Wizard page with no next page, whose previous page is the wizard's previousPage; asking for the
 * previous page saves this page's changes first.
 */
package t3.sharing.roles;

import org.eclipse.jface.wizard.IWizardPage;

import folder.sharing.RolePageBase;

class SharePermissionPage extends RolePageBase {

    final SharingWizard wizard;


    SharePermissionPage(SharingWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        saveChanges();
        return wizard.previousPage;
    }
}
