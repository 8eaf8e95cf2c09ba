/*
 * Static source of the index dialog's user text; at present it holds only the TTL expiry error.
 */
package t3.eldanex.gui.index2.messages;

/**
 * Messages of the index dialog.
 */
public final class IndexMessages {

	private IndexMessages() {
	}

	public static String expireAfterErrorMessage() {
		return "The TTL expiry must be a whole number of seconds, 0 or more.";
	}
}
