/*
 * Gates and launches the shared-folder wizard. execute first requires the team sharing flag and
 * the licence feature, returning quietly otherwise, then a signed-in sharing account, showing an
 * info box if there is none; it then logs where the request came from and calls open. open runs
 * the wizard and, if a folder came out of it, marks the share cache outdated so shared listings
 * are read again. Callers that already did the checks may call open directly.
 */
package t3.connections.model.sharing;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.Feature;
import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.sharing.ShareTarget;
import t3.sharing.api.InvitationRepository;
import t3.sharing.shares.ShareCache;
import t3.sharing.roles.SharingWizard;
import t3.utils.gui.wizard.WizardDialog;

/**
 * "New shared folder": once the licence grants team sharing and an account is signed in, opens
 * the wizard that creates a shared folder, invites people and copies resources into it.
 */
public class NewSharedFolderAction {

	/** Runs the action; {@code source} names where the user started it. */
	public void execute(String source) {
		Shell shell = Display.getDefault().getActiveShell();
		if (!FeatureFlags.TEAM_SHARING.isEnabled() || !FeatureFlags2.isAvailable(shell, Feature.TEAM_SHARING)) {
			return;
		}
		if (!InvitationRepository.isAuthenticated()) {
			MessageBoxes.showInfo(shell, "New shared folder",
					"Team Sharing is currently only available to users of account-based licenses. Please sign in to your account.");
			return;
		}
		Logger.info("New shared folder from {}", source);
		open(shell);
	}

	/** Opens the wizard (after the checks); the folder it created, or null when cancelled or failed. */
	public ShareTarget open(Shell shell) {
		SharingWizard wizard = new SharingWizard();
		new WizardDialog(shell, wizard).open();
		if (wizard.getCreatedFolder() != null) {
			// Only a created folder invalidates the cache; a cancelled or failed wizard leaves it
			// as it was.
			ShareCache.INSTANCE.setCacheOutdated();
		}
		return wizard.getCreatedFolder();
	}
}
