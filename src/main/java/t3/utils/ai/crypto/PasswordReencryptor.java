/*
 * Decrypts a secret with one vault and encrypts it again with another under a fresh IV, wiping the
 * intermediate chars and bytes whatever happens. Unset secrets are copied as they are, without
 * touching either vault.
 */
package t3.utils.ai.crypto;

import java.util.Arrays;

import t3.utils.ai.PasswordVault;

/**
 * Moves a stored secret from one vault to another, as a change of the key store needs.
 */
public final class PasswordReencryptor {

	private PasswordReencryptor() {
	}

	/**
	 * The secret decrypted with {@code from} and encrypted again with {@code to} under a new IV.
	 * An unset secret stays unset.
	 */
	public static ConfigChange reencrypt(ConfigChange secret, PasswordVault from, PasswordVault to) {
		if (!secret.isSet()) {
			return new ConfigChange(secret);
		}
		// Throws IllegalStateException when from is not the key the secret was written under;
		// nothing is encrypted then.
		char[] plain = secret.decryptChars(from);
		byte[] bytes = ConfigChange.toBytes(plain);
		try {
			byte[] iv = PasswordVault.newIv();
			return new ConfigChange(to.encrypt(bytes, iv), iv);
		} finally {
			// Both plain copies are zeroed even when encryption fails.
			Arrays.fill(plain, '\0');
			Arrays.fill(bytes, (byte) 0);
		}
	}
}
