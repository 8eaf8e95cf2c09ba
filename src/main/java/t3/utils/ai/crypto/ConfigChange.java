/*
 * Holds one secret as cipher text plus IV, both copied on the way in and out, so no caller can
 * change a stored value. The char constructor encrypts UTF-8 bytes with the current PasswordVault
 * under a fresh IV. useChars decrypts with the current vault, falls back to the default key-file
 * vault when that fails, passes the chars to the consumer, and zeroes them afterwards. toBytes and
 * decryptChars are package-level so PasswordReencryptor can move a secret between vaults with the
 * same encoding and wiping.
 */
package t3.utils.ai.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;

import t3.utils.ai.PasswordVault;

/**
 * A stored secret (an API key): the cipher text and its IV under the current
 * {@link PasswordVault}. The plain text is handed out only inside {@link #useChars(Consumer)} and
 * wiped afterwards. An empty cipher text means no secret is set.
 */
public final class ConfigChange {

	private final byte[] encrypted;
	private final byte[] iv;

	/** A secret already encrypted (as read from the settings). */
	public ConfigChange(byte[] encrypted, byte[] iv) {
		// Null becomes an empty array, so a secret read without cipher text counts as unset.
		this.encrypted = encrypted == null ? new byte[0] : encrypted.clone();
		this.iv = iv == null ? new byte[0] : iv.clone();
	}

	/** Encrypts the plain text with the current vault; empty text gives an unset secret. */
	public ConfigChange(char[] plain) {
		if (plain == null || plain.length == 0) {
			this.encrypted = new byte[0];
			// An unset secret from chars gets 16 zero bytes of IV, while one built from (null,
			// null) gets an empty IV. equals compares the IV too, so the two are not equal.
			this.iv = new byte[16];
			return;
		}
		// The UTF-8 bytes are zeroed in the finally block even when encryption throws.
		byte[] bytes = toBytes(plain);
		try {
			// A new IV per encryption, kept next to the cipher text it was used for.
			this.iv = PasswordVault.newIv();
			this.encrypted = PasswordVault.getCurrent().encrypt(bytes, iv);
		} finally {
			Arrays.fill(bytes, (byte) 0);
		}
	}

	/** A copy of another secret. */
	public ConfigChange(ConfigChange other) {
		// Goes through the array constructor, so both arrays are copied again.
		this(other.encrypted, other.iv);
	}

	public byte[] getEncrypted() {
		return encrypted.clone();
	}

	/** Same as {@link #getEncrypted()}. */
	public byte[] getCipherText() {
		return getEncrypted();
	}

	public byte[] getIv() {
		return iv.clone();
	}

	public boolean isSet() {
		return encrypted.length > 0;
	}

	/** Same as {@link #isSet()}. */
	public boolean isPresent() {
		return isSet();
	}

	/**
	 * Decrypts with the current vault (else the default key) and hands the plain text to the consumer (an empty array
	 * when no secret is set); the array is wiped when the consumer returns.
	 */
	public void useChars(Consumer<char[]> consumer) {
		char[] chars;
		try {
			// Decrypting under the wrong key throws IllegalStateException from the vault, which is
			// what triggers the fallback below.
			chars = decryptChars(PasswordVault.getCurrent());
		} catch (IllegalStateException e) {
			// typed while the master password was not entered (the question cancelled): written under the default key
			chars = decryptChars(PasswordVault.getTargetVault());
		}
		try {
			consumer.accept(chars);
		} finally {
			// Wiped after the consumer returns or throws; a consumer that needs the text later
			// must copy it.
			Arrays.fill(chars, '\0');
		}
	}

	/** Same as {@link #useChars(Consumer)}. */
	public void readChars(Consumer<char[]> consumer) {
		useChars(consumer);
	}

	/** The plain text under the given vault; the caller wipes the array. */
	char[] decryptChars(PasswordVault vault) {
		if (!isSet()) {
			// Unset secrets are never decrypted; the empty array is what the consumer receives.
			return new char[0];
		}
		byte[] bytes = vault.decrypt(encrypted, iv);
		try {
			CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
			// Only position to limit is copied, since the decoder's backing array can be longer
			// than the decoded text.
			char[] result = Arrays.copyOfRange(chars.array(), chars.position(), chars.limit());
			// The backing array held the plain text too, so it is wiped before returning.
			Arrays.fill(chars.array(), '\0');
			return result;
		} finally {
			Arrays.fill(bytes, (byte) 0);
		}
	}

	static byte[] toBytes(char[] chars) {
		ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
		// Same bounds as decryptChars: only the encoded bytes, not the whole backing array.
		byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
		// Clears the encoder's buffer; only the returned copy still holds the secret.
		Arrays.fill(buffer.array(), (byte) 0);
		return bytes;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ConfigChange other && Arrays.equals(encrypted, other.encrypted)
				&& Arrays.equals(iv, other.iv);
	}

	@Override
	public int hashCode() {
		// Combines both arrays, in line with equals, which compares both.
		return 31 * Arrays.hashCode(encrypted) + Arrays.hashCode(iv);
	}

	/** Never shows the secret. */
	@Override
	public String toString() {
		// An unset secret prints as an empty string.
		return isSet() ? "********" : "";
	}
}
