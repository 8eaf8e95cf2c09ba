/*
 * Immutable holder of one key-table row, storing both byte arrays as passed, without copying them.
 */
package app.history.store.model;

/**
 * A raw key/value row of a history file's key table.
 */
public class KeyValuePair {

	private final byte[] key;
	private final byte[] value;

	public KeyValuePair(byte[] key, byte[] value) {
		this.key = key;
		this.value = value;
	}

	public byte[] getKey() {
		return key;
	}

	public byte[] getValue() {
		return value;
	}
}
