package t3.utils.connman.files;

import t3.utils.ai.PasswordVault;
import t3.utils.gui.dialogs.OverviewContent;

/**
 * The files of the saved MongoDB connections as a key store switch sees them. In this build the
 * connections live in the connection registry's one file, which keeps their passwords as entered
 * (readable by the user only) rather than under the password vault, and no file of an older layout
 * exists beside it: a switch finds no legacy file and nothing to re-encrypt here.
 */
public class ConnectionFileStore {

	public ConnectionFileStore(boolean includeShared) {
	}

	public ConnectionFileStore(OverviewContent content, boolean includeShared) {
	}

	/** Whether files of an older layout, which a private key store deletes, are present: never here. */
	public boolean hasLegacyFiles() {
		return false;
	}

	/** The registry's passwords are not kept under the vault, so none are re-encrypted. */
	public void convertPasswords(PasswordVault oldVault, PasswordVault newVault) {
	}

	/** There are no files of an older layout to delete. */
	public void removeLegacyFiles() {
	}
}
