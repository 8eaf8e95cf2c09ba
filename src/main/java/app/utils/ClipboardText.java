/*
 * Reads the clipboard's plain text, trimmed, as a String. The SWT Clipboard it opens is disposed
 * on every path.
 */
package app.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

/**
 * Reads the plain text on the system clipboard. Call on the UI thread.
 */
public final class ClipboardText {

	private ClipboardText() {
	}

	/** The clipboard's text, trimmed; empty when it holds no text. */
	public static String readText() {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			Object contents = clipboard.getContents(TextTransfer.getInstance());
			// Non-text content gives an empty string rather than null; for example, "  abc\n"
			// gives "abc".
			return contents instanceof String ? ((String) contents).trim() : "";
		} finally {
			// The clipboard holds an operating system resource, so it is released even when
			// reading throws.
			clipboard.dispose();
		}
	}
}
