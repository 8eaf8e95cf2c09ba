/*
 * Chooses between the two key sources that protect the stored secrets.
 */
package t3.utils.vault;

/**
 * Where the key of the stored secrets comes from: the default key store (a random key kept in the
 * settings folder) or the private, cryptographic one (a key derived from the user's master
 * password).
 */
public enum KeyStoreType {
	DefaultKeyStore,
	PrivateKeyStore
}
