/*
 * Wraps the SWT clipboard as a singleton with both static and instance entry points. Every read
 * and write goes through onUi, which runs the action at once on the display's thread, or blocks
 * the calling thread with syncExec until it has run there. Each access creates its own Clipboard
 * and disposes it in a finally block, so no clipboard handle outlives a single call.
 */
package app.utils.export;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

import t3.utils.swt.SwtUtils;

/**
 * Reads and writes plain text on the system clipboard. Calls are made on the UI thread; from
 * another thread they are handed to it and waited for.
 */
public final class ClipboardHelper {

	private static final ClipboardHelper INSTANCE = new ClipboardHelper();

	private ClipboardHelper() {
	}

	public static ClipboardHelper getInstance() {
		return INSTANCE;
	}

	/** Puts the text on the clipboard; null or empty text leaves the clipboard as it is. */
	public static void copy(String text) {
		INSTANCE.setText(text);
	}

	/** Same as {@link #copy(String)}. */
	public static void copyToClipboard(String text) {
		copy(text);
	}

	/** The text on the clipboard, or null when it holds no text. */
	public String getText() {
		// A one-element array lets the lambda hand its result out, because captured locals must be
		// effectively final; the action has always finished before the array is read.
		String[] result = new String[1];
		onUi(display -> {
			Clipboard clipboard = new Clipboard(display);
			try {
				Object contents = clipboard.getContents(TextTransfer.getInstance());
				result[0] = contents instanceof String ? (String) contents : null;
			} finally {
				clipboard.dispose();
			}
		});
		return result[0];
	}

	/** Same as {@link #getText()}. */
	public String readText() {
		return getText();
	}

	/** Puts the text on the clipboard; null or empty text leaves the clipboard as it is. */
	public void setText(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		onUi(display -> {
			Clipboard clipboard = new Clipboard(display);
			try {
				clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
			} finally {
				clipboard.dispose();
			}
		});
	}

	private static void onUi(java.util.function.Consumer<Display> action) {
		Display display = SwtUtils.getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			action.accept(display);
		} else {
			// syncExec waits for the action, so the caller sees any result the action wrote before
			// this method returns.
			display.syncExec(() -> action.accept(display));
		}
	}
}
