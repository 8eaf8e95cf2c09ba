/*
 * Each constant carries a JCE transformation and an IV length. encrypt draws a fresh random IV per
 * call and puts it before the cipher text; decrypt splits that prefix off again, so a blob
 * decrypts only with the constant and key that wrote it. reencrypt chains the two to move stored
 * data from one algorithm to another under the same key. fromName maps a stored name back to a
 * constant and falls back to the default.
 */
package t3.utils.security;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The algorithms stored secrets (passwords, incremental execution states) can be encrypted with.
 * {@link #AES_GCM} is the current one; {@link #AES_CBC} is the older one that start-up asks the
 * user to upgrade from. The encrypted form is the random IV followed by the cipher text.
 */
public enum EncryptionTypes {

	/** AES in CBC mode with PKCS#5 padding and a 16-byte IV; no integrity check. */
	AES_CBC("AES/CBC/PKCS5Padding", 16),

	/** AES in GCM mode with a 12-byte IV and a 128-bit authentication tag. */
	AES_GCM("AES/GCM/NoPadding", 12);

	private static final int GCM_TAG_BITS = 128;

	/**
	 * One generator serves every IV. Because each encryption gets a new random IV, equal plain
	 * texts give different outputs.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String transformation;

	/**
	 * Also the length of the prefix that decrypt strips off: 16 bytes for CBC, 12 for GCM.
	 */
	private final int ivLength;

	EncryptionTypes(String transformation, int ivLength) {
		this.transformation = transformation;
		this.ivLength = ivLength;
	}

	/** The JCE transformation name. */
	public String getTransformation() {
		return transformation;
	}

	/** The algorithm new secrets are written with. */
	public static EncryptionTypes getDefault() {
		return AES_GCM;
	}

	/**
	 * Reads a stored name; unknown or empty names give the default.
	 */
	public static EncryptionTypes fromName(String name) {
		if (name != null) {
			for (EncryptionTypes type : values()) {
				// Matching ignores case and surrounding spaces, so " aes_gcm " gives AES_GCM. A
				// null or unmatched name falls through to the default.
				if (type.name().equalsIgnoreCase(name.trim())) {
					return type;
				}
			}
		}
		return getDefault();
	}

	/**
	 * Encrypts the data with an AES key (16, 24 or 32 bytes).
	 *
	 * @return the IV followed by the cipher text
	 */
	public byte[] encrypt(byte[] key, byte[] plain) throws GeneralSecurityException {
		byte[] iv = new byte[ivLength];
		RANDOM.nextBytes(iv);
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
		byte[] encrypted = cipher.doFinal(plain);
		// copyOf pads the IV with zeros to the full length, and the cipher text then overwrites
		// the tail. A 12-byte IV and 20 bytes of cipher text give 32 bytes.
		byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return result;
	}

	/**
	 * Decrypts what {@link #encrypt(byte[], byte[])} returned with the same key.
	 */
	public byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		// Only data shorter than the IV is rejected here. Data exactly the IV length goes on to
		// the cipher with no cipher text.
		if (data == null || data.length < ivLength) {
			throw new GeneralSecurityException("Encrypted data too short");
		}
		byte[] iv = Arrays.copyOf(data, ivLength);
		// Only the bytes after the IV prefix are decrypted. In GCM mode a wrong key or altered
		// data fails the tag check with an exception instead of returning bytes.
		return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, ivLength, data.length - ivLength);
	}

	/**
	 * Decrypts data written with this algorithm and encrypts it again with another one, as the
	 * upgrade of stored secrets does.
	 */
	public byte[] reencrypt(byte[] key, byte[] data, EncryptionTypes target) throws GeneralSecurityException {
		byte[] plain = decrypt(key, data);
		try {
			return target.encrypt(key, plain);
		} finally {
			// Zeroes the decrypted copy whether or not the new encryption succeeds, so the plain
			// text does not stay in this array.
			Arrays.fill(plain, (byte) 0);
		}
	}

	private Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(transformation);
		SecretKeySpec spec = new SecretKeySpec(key, "AES");
		// GCM needs the tag length along with the IV; CBC takes the IV alone.
		if (this == AES_GCM) {
			cipher.init(mode, spec, new GCMParameterSpec(GCM_TAG_BITS, iv));
		} else {
			cipher.init(mode, spec, new IvParameterSpec(iv));
		}
		return cipher;
	}
}
