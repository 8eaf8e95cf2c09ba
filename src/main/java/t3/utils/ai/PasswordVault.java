/*
 * Keeps the AES key that stored secrets are encrypted and decrypted with, plus one process-wide
 * current vault that other code reaches through getCurrent. The current vault is created lazily
 * from a key file in the settings folder under double-checked locking. setCurrent can replace it
 * with a vault derived from a master password, and lock clears it so the next getCurrent loads the
 * key file again. Every encrypt and decrypt builds a fresh AES/GCM cipher from the vault's key and
 * an IV the caller supplies, so each cipher text needs its IV stored beside it. newCheck and reads
 * use that pairing to test whether a vault holds the key a key store was set up with.
 */
package t3.utils.ai;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.utils.AppPaths;
import t3.utils.vault.KeyStoreType;

/**
 * The key that stored secrets (the AI provider keys) are encrypted with. The default vault keeps a
 * random AES key in a file of the settings folder; a vault made from a master password derives its
 * key from that password. One vault is current at a time.
 */
public final class PasswordVault {

	/** File of the settings folder holding the default vault's key. */
	static final String DEFAULT_KEY_FILE = "secrets.key";

	/** Authenticated: under a wrong key (a wrong master password) decrypting always fails, where CBC's padding check let about 1 in 250 through as garbage. */
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	/**
	 * 32 bytes gives a 256-bit AES key. It is also the exact size a key file must have to be
	 * reused, and, times 8, the PBKDF2 output length in bits.
	 */
	private static final int KEY_BYTES = 32;
	/**
	 * Length of the IVs newIv hands out; a fresh one is drawn for every encryption.
	 */
	private static final int IV_BYTES = 16;
	/**
	 * The salt is fixed, so the same master password derives the same key on every run; that is
	 * what lets a re-entered password read secrets saved earlier.
	 */
	private static final byte[] PASSWORD_SALT = "stored-secrets-v1".getBytes(java.nio.charset.StandardCharsets.UTF_8);
	/**
	 * Part of the key derivation: changing it derives a different key from the same password, and
	 * earlier secrets and checks would no longer decrypt.
	 */
	private static final int PASSWORD_ITERATIONS = 120_000;
	/**
	 * Known plain text that newCheck encrypts and reads compares the decryption against.
	 */
	private static final byte[] CHECK = "key-store-check".getBytes(java.nio.charset.StandardCharsets.UTF_8);
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Guards every write of current and the lazy creation in getCurrent.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Volatile so the unlocked first read in getCurrent sees a vault another thread published
	 * completely.
	 */
	private static volatile PasswordVault current;

	private final byte[] key;
	private final KeyStoreType keyStoreType;

	private PasswordVault(byte[] key, KeyStoreType keyStoreType) {
		// Copied so later changes to the caller's array cannot alter the key.
		this.key = key.clone();
		this.keyStoreType = keyStoreType;
	}

	/**
	 * The current vault; the default vault (key file in the settings folder, made on first use)
	 * until another one is set.
	 */
	public static PasswordVault getCurrent() {
		// Read once into a local: the common path, with a vault already set, takes no lock.
		PasswordVault vault = current;
		if (vault == null) {
			synchronized (LOCK) {
				// Checked again under the lock because another thread may have set it while this
				// one waited. Without the second check, two threads could each write a new random
				// key file, and one vault would hold a key the file no longer has.
				if (current == null) {
					current = fromKeyFile(AppPaths.settingsFile(DEFAULT_KEY_FILE));
				}
				// Read under the lock, so the vault returned is the one current holds after
				// creation or a concurrent setCurrent.
				vault = current;
			}
		}
		return vault;
	}

	/** Same as {@link #getCurrent()}. */
	public static PasswordVault getInstance() {
		return getCurrent();
	}

	public static void setCurrent(PasswordVault vault) {
		synchronized (LOCK) {
			current = vault;
		}
	}

	/** Same as {@link #setCurrent(PasswordVault)}. */
	public static void activate(PasswordVault vault) {
		setCurrent(vault);
	}

	/** The default vault (key file in the settings folder), the one a switch back to the default key store goes to. */
	public static PasswordVault getTargetVault() {
		// Reads or creates the key file on every call and leaves current unchanged.
		return fromKeyFile(AppPaths.settingsFile(DEFAULT_KEY_FILE));
	}

	/** Drops the current vault from memory; the next use loads the default one again. */
	public static void lock() {
		// Null makes the next getCurrent build the default vault from the key file.
		setCurrent(null);
	}

	/** The default key store for a key file or given key, the private one for a master password. */
	public KeyStoreType getKeyStoreType() {
		return keyStoreType;
	}

	/** A vault whose key is derived from a master password (PBKDF2). */
	public static PasswordVault fromPassword(char[] password) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// The key length is given in bits: 32 * 8 = 256.
			KeySpec spec = new PBEKeySpec(password, PASSWORD_SALT, PASSWORD_ITERATIONS, KEY_BYTES * 8);
			// The raw derived bytes become the AES key; password vaults are marked as the private
			// key store.
			return new PasswordVault(factory.generateSecret(spec).getEncoded(), KeyStoreType.PrivateKeyStore);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot derive the key from the password", e);
		}
	}

	/** A vault with the given AES key (16, 24 or 32 bytes). */
	public static PasswordVault fromKey(byte[] key) {
		// The length is not checked here; a key of the wrong size fails only at the first encrypt
		// or decrypt, as an IllegalStateException from run.
		return new PasswordVault(key, KeyStoreType.DefaultKeyStore);
	}

	/** A vault whose key is read from the file, which is created with a random key when missing. */
	public static PasswordVault fromKeyFile(Path file) {
		try {
			// The file is reused only when it is a regular file of exactly 32 bytes. Any other
			// size is replaced below by a new random key, and secrets written under the old
			// content no longer decrypt.
			if (Files.isRegularFile(file) && Files.size(file) == KEY_BYTES) {
				return new PasswordVault(Files.readAllBytes(file), KeyStoreType.DefaultKeyStore);
			}
			byte[] key = new byte[KEY_BYTES];
			RANDOM.nextBytes(key);
			// toAbsolutePath makes getParent non-null even for a bare file name.
			Files.createDirectories(file.toAbsolutePath().getParent());
			// Creates the file, or truncates and overwrites an existing one.
			Files.write(file, key);
			return new PasswordVault(key, KeyStoreType.DefaultKeyStore);
		} catch (IOException e) {
			// Reading, directory creation and writing failures all surface unchecked.
			throw new UncheckedIOException("Cannot read or create the key file " + file, e);
		}
	}

	/** A fresh random IV for {@link #encrypt(byte[], byte[])}. */
	public static byte[] newIv() {
		byte[] iv = new byte[IV_BYTES];
		RANDOM.nextBytes(iv);
		return iv;
	}

	/**
	 * A value that this vault alone reads back ({@link #reads(String)}), recorded with the key store so that a master
	 * password is checked at the start whatever secrets are saved under it.
	 */
	public String newCheck() {
		// The format is base64(iv) + ":" + base64(cipher text); the IV travels with the check so
		// reads can decrypt it.
		byte[] iv = newIv();
		return java.util.Base64.getEncoder().encodeToString(iv) + ":"
				+ java.util.Base64.getEncoder().encodeToString(encrypt(CHECK, iv));
	}

	/** Whether the check made by {@link #newCheck()} is this vault's. */
	public boolean reads(String check) {
		// Base64 has no colon in its alphabet, so a well-formed check always splits into exactly
		// two parts.
		String[] parts = check.split(":");
		try {
			// Under a different key the GCM tag check fails and run throws IllegalStateException;
			// malformed base64 throws IllegalArgumentException. Both cases give false instead of
			// an error.
			return parts.length == 2 && Arrays.equals(CHECK,
					decrypt(java.util.Base64.getDecoder().decode(parts[1]), java.util.Base64.getDecoder().decode(parts[0])));
		} catch (IllegalArgumentException | IllegalStateException e) {
			return false;
		}
	}

	public byte[] encrypt(byte[] plain, byte[] iv) {
		return run(Cipher.ENCRYPT_MODE, plain, iv);
	}

	public byte[] decrypt(byte[] encrypted, byte[] iv) {
		return run(Cipher.DECRYPT_MODE, encrypted, iv);
	}

	private byte[] run(int mode, byte[] data, byte[] iv) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// 128-bit authentication tag, so the cipher text is 16 bytes longer than the plain
			// text; the same key and IV must be used to decrypt.
			cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt")
					+ " the stored secret", e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when the key bytes are equal, whatever the key store type, so two vaults derived
		// separately from the same password are equal.
		return obj instanceof PasswordVault other && Arrays.equals(key, other.key);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(key);
	}
}
