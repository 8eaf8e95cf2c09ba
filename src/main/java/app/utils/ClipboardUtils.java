/*
 * Writes plain text to the system clipboard and reads it back. Each call opens its own SWT
 * Clipboard and disposes it in a finally block. Unlike ClipboardText, reading returns the raw
 * object without trimming and returns null when there is no text.
 */
package app.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Puts plain text on the system clipboard and reads it back. Call on the UI thread.
 */
public final class ClipboardUtils {

	private ClipboardUtils() {
	}

	/** Copies {@code text}; an empty text leaves the clipboard as it is (SWT refuses empty data). */
	public static void copyToClipboard(String text) {
		// The check runs before a clipboard is opened, so null or empty text costs nothing and
		// keeps the current clipboard contents.
		if (text == null || text.isEmpty()) {
			return;
		}
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}

	/** Same as {@link #copyToClipboard(String)}. */
	public static void copyText(String text) {
		copyToClipboard(text);
	}

	/** The text on the clipboard, or null when it holds none. */
	public static Object getContents() {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			// The result is whatever TextTransfer yields, untrimmed.
			return clipboard.getContents(TextTransfer.getInstance());
		} finally {
			clipboard.dispose();
		}
	}
}
