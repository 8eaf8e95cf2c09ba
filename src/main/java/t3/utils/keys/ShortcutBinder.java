/*
 * Routes key presses in SWT controls to a ShortcutTable, whose dispatch reports whether it handled
 * the key. When it did, the event's doit is cleared so the control does not act on that key as
 * well.
 */
package t3.utils.keys;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;

/**
 * Connects a {@link ShortcutTable} to controls: a key pressed in the control runs the action the
 * table binds to it, and a key that was handled goes no further.
 */
public final class ShortcutBinder {

	private ShortcutBinder() {
	}

	/** A key listener that dispatches pressed keys to the table. */
	public static KeyListener keyListener(ShortcutTable table) {
		return new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (table.dispatch(e.keyCode, e.stateMask)) {
					e.doit = false;
				}
			}
		};
	}

	/**
	 * Adds a {@link #keyListener(ShortcutTable) key listener} for the table to the control. A
	 * StyledText acts on a key before its key listeners hear it, so there the table is asked first
	 * and a key it handled (Ctrl+Enter...) does not also reach the text.
	 */
	public static KeyListener attach(Control control, ShortcutTable table) {
		KeyListener listener = keyListener(table);
		// For a StyledText this method adds only the verify key listener and not the returned
		// listener, so the table sees each key there before the text acts on it.
		if (control instanceof StyledText text) {
			text.addVerifyKeyListener(e -> {
				// A key that an earlier verify listener has already vetoed is not dispatched.
				if (e.doit && table.dispatch(e.keyCode, e.stateMask)) {
					e.doit = false;
				}
			});
			return listener;
		}
		control.addKeyListener(listener);
		return listener;
	}
}
