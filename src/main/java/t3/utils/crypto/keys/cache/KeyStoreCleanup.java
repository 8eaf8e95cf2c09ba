/*
 * Gives the key-store switch one named step, clearCachedKeys, which delegates entirely to
 * PasswordVault.lock().
 */
package t3.utils.crypto.keys.cache;

import t3.utils.ai.PasswordVault;

/**
 * Drops keys held in memory when the key store changes.
 */
public final class KeyStoreCleanup {

	private KeyStoreCleanup() {
	}

	/**
	 * Forgets the current vault, so the key of the old store is not kept past the switch; the switch
	 * activates the new vault right after.
	 */
	public static void clearCachedKeys() {
		PasswordVault.lock();
	}
}
