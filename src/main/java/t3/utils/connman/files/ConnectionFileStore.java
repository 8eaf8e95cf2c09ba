/*
 * Adapter for a key store switch over the saved MongoDB connections. The constructors keep
 * nothing, and the legacy-file methods report nothing and do nothing. convertPasswords saves and,
 * if needed, reloads the connection registry while the new vault is made current, then puts the
 * previous vault back.
 */
package t3.utils.connman.files;

import t3.utils.ai.PasswordVault;
import t3.utils.gui.dialogs.OverviewContent;

/**
 * The files of the saved MongoDB connections as a key store switch sees them. In this build the
 * connections live in the connection registry's one file, which keeps their passwords under the
 * current password vault, and no file of an older layout exists beside it: a switch finds no legacy
 * file and writes that file again under the new vault.
 */
public class ConnectionFileStore {

	/**
	 * Both constructors ignore their arguments; no state is kept.
	 */
	public ConnectionFileStore(boolean includeShared) {
	}

	public ConnectionFileStore(OverviewContent content, boolean includeShared) {
	}

	/** Whether files of an older layout, which a private key store deletes, are present: never here. */
	public boolean hasLegacyFiles() {
		return false;
	}

	/**
	 * Writes the registry's file again with its passwords under {@code newVault}, reads again the passwords the
	 * current vault could not read (those saved under a master password not entered at the start), then restores the
	 * current vault.
	 */
	public void convertPasswords(PasswordVault oldVault, PasswordVault newVault) {
		PasswordVault original = PasswordVault.getCurrent();
		// save encrypts through whichever vault is current, so the new vault must be swapped in
		// first.
		PasswordVault.setCurrent(newVault);
		app.utils.connman.ConnectionRegistry registry = app.utils.connman.ConnectionRegistry.getInstance();
		registry.save();
		// A reload reads again the passwords that could not be read before, while the new vault is
		// still current.
		if (registry.hasUnreadPasswords()) {
			registry.load();
		}
		// The vault that was current on entry is restored; oldVault itself is not used by this
		// method.
		PasswordVault.setCurrent(original);
	}

	/** There are no files of an older layout to delete. */
	public void removeLegacyFiles() {
	}
}
