/*
 * Registers the folder page and the resources page. On Finish it checks each page, creates the
 * folder from the first page's name and people, and then posts the resources collected on the
 * second page. The created folder is kept for getCreatedFolder.
 */
package t3.sharing.roles;

import java.util.Collection;

import org.eclipse.jface.wizard.IWizardPage;

import app.utils.gui.dialogs.MessageBoxes;
import folder.sharing.NewSharedFolderPanel;
import folder.sharing.RolePageBase;
import t3.sharing.ShareTarget;
import t3.sharing.SharedResource;
import t3.sharing.api.InvitationRepository;
import t3.utils.gui.wizard.CheckedWizardPage;
import t3.utils.gui.wizard.ValidationException;
import t3.utils.gui.wizard.WizardBase;

/**
 * The "New shared folder" wizard: name and people first, then the resources to copy into the
 * folder. Finish creates the folder on the team-sharing server (the user as its admin, the others
 * invited) and copies the chosen resources into it.
 */
public class SharingWizard extends WizardBase {

	final NewSharedFolderPanel folderPage = new NewSharedFolderPanel() {
	};

	final SharePermissionPage resourcesPage = new SharePermissionPage(this);

	/** The page before the resources page. */
	IWizardPage previousPage = folderPage;

	private ShareTarget createdFolder;

	public SharingWizard() {
		setWindowTitle("New shared folder");
		addWizardPage(folderPage);
		addWizardPage(resourcesPage);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean performFinish() {
		for (IWizardPage page : getPages()) {
			// The first page that reports an error stops Finish and keeps the wizard open.
			if (page instanceof CheckedWizardPage checked && !canFinish(checked)) {
				return false;
			}
		}
		createdFolder = InvitationRepository.createFolder(folderPage.getFolderName(), folderPage.getEmails());
		if (createdFolder == null) {
			MessageBoxes.showError(getShell(), "New shared folder",
					"The shared folder could not be created. Please try again later.");
			// Returning false keeps the wizard open so the user can try again.
			return false;
		}
		Collection<SharedResource> resources = RolePageBase.mergeEntries(resourcesPage.collectEntries().values());
		// No copy request is made when no resource was chosen.
		if (!resources.isEmpty()
				&& !InvitationRepository.shareResources(createdFolder.getObjectId().toHexString(), resources)) {
			MessageBoxes.showWarning(getShell(), "New shared folder", "The shared folder \"" + createdFolder.getName()
					+ "\" was created, but the resources could not be copied into it.");
		}
		// Finish succeeds even when copying failed, because the folder already exists and pressing
		// Finish again would create a second one.
		return true;
	}

	private boolean canFinish(CheckedWizardPage page) {
		try {
			String error = page.getFinishError();
			if (error != null) {
				MessageBoxes.showError(getShell(), "New shared folder", error);
				return false;
			}
			return true;
		} catch (ValidationException e) {
			// The exception's handle decides whether Finish may go on.
			return e.handle(getShell());
		}
	}

	/** The folder Finish created, or null. */
	public ShareTarget getCreatedFolder() {
		return createdFolder;
	}
}
