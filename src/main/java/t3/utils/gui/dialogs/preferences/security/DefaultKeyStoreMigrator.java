package t3.utils.gui.dialogs.preferences.security;

/**
 * Moves what it keeps from the default key store to a new cryptographic (master password) one.
 */
public interface DefaultKeyStoreMigrator extends KeyStoreListener {
}
