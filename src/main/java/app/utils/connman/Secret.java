/*
 * Wraps a password in a private char array that is copied on construction, so later changes to the
 * caller's array do not reach it; null input becomes an empty array. Equality and hashing use the
 * characters, and toString masks them.
 */
package app.utils.connman;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * A password or passphrase of a saved connection. The value is kept as characters; the readers
 * ({@link #getValue()}, {@link #getPlainText()}, {@link #reveal()}) all return the plain text, and
 * {@link #useChars(Consumer)} hands out a copy that is wiped after use.
 */
public final class Secret {

	private final char[] chars;

	/** The saved form of a password that could not be read under the current key store, written back as it was; else null. */
	Object unread;

	public Secret(char[] chars) {
		this.chars = chars == null ? new char[0] : chars.clone();
	}

	public Secret(String value) {
		this(value == null ? null : value.toCharArray());
	}

	/** An empty secret. */
	public static Secret empty() {
		return new Secret((char[]) null);
	}

	public static Secret of(String value) {
		return new Secret(value);
	}

	public String getValue() {
		return new String(chars);
	}

	public String getPlainText() {
		return getValue();
	}

	public String reveal() {
		return getValue();
	}

	/** A copy of the characters; the caller should wipe it. */
	public char[] toCharArray() {
		return chars.clone();
	}

	/** Passes a copy of the characters to the consumer and wipes the copy afterwards. */
	public void useChars(Consumer<char[]> consumer) {
		char[] copy = chars.clone();
		try {
			consumer.accept(copy);
		} finally {
			// The copy is zeroed in finally, so it is wiped even when the consumer throws; the
			// stored array itself is never handed out.
			Arrays.fill(copy, '\0');
		}
	}

	public boolean isEmpty() {
		return chars.length == 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Secret && Arrays.equals(chars, ((Secret) o).chars);
	}

	@Override
	public int hashCode() {
		// Hashes the contents, matching equals: two secrets with the same characters have the same
		// hash.
		return Objects.hash(Arrays.hashCode(chars));
	}

	/** Never shows the value. */
	@Override
	public String toString() {
		// An empty secret prints as an empty string and any other as six asterisks, whatever its
		// length.
		return isEmpty() ? "" : "******";
	}
}
