package t3.utils.gui.dialogs.preferences.security;

/**
 * Moves what it keeps from one cryptographic (master password) key store to a new one.
 */
public interface PrivateKeyStoreMigrator extends KeyStoreListener {
}
