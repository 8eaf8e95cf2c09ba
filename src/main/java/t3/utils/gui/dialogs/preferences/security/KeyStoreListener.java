/*
 * Callback for moving stored secrets between key stores. It receives the old and new vaults, and
 * may throw any exception.
 */
package t3.utils.gui.dialogs.preferences.security;

import t3.utils.ai.PasswordVault;

/**
 * Told when the stored secrets move from one key store to another, to re-encrypt what it keeps
 * under the old vault with the new one.
 */
public interface KeyStoreListener {

	void migrate(PasswordVault oldVault, PasswordVault newVault) throws Exception;
}
