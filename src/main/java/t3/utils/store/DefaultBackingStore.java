/*
 * Holds saved bytes in memory only, and clones them on every read and write.
 */
package t3.utils.store;

/**
 * Keeps the saved bytes in memory only; a new instance reads as empty.
 */
class DefaultBackingStore implements BackingStore {

	private volatile byte[] data = new byte[0];

	@Override
	public byte[] read() {
		return data.clone();
	}

	@Override
	public void write(byte[] data) {
		this.data = data.clone();
	}

}
