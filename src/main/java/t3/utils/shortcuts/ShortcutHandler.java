/*
 * Connects a ShortcutTable to SWT key handling in one of three ways: a verify-key listener for
 * StyledText, a KeyDown listener for other controls, or a KeyListener for widgets that take one.
 * Each first checks doit, so a key that something else already consumed is not dispatched. Each
 * clears doit when the table reports that it handled the key.
 */
package t3.utils.shortcuts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;

import t3.utils.keys.ShortcutTable;

/**
 * Attaches a {@link ShortcutTable} to a control: each key pressed in it goes to the table's first
 * matching binding. A key a binding handled is consumed, so a second table on the same control
 * does not act on it again.
 */
public final class ShortcutHandler {

	private ShortcutHandler() {
	}

	public static void install(Control control, ShortcutTable table) {
		// A null control or table, or a disposed control, is ignored and nothing is installed.
		if (control == null || control.isDisposed() || table == null) {
			return;
		}
		if (control instanceof StyledText text) {
			// A StyledText acts on a key before its key listeners hear it: the table is asked first.
			text.addVerifyKeyListener(event -> {
				if (event.doit && table.dispatchFor(event.keyCode, event.stateMask, control)) {
					event.doit = false;
				}
			});
			return;
		}
		control.addListener(SWT.KeyDown, event -> {
			if (!event.doit) {
				return;
			}
			if (table.dispatchFor(event.keyCode, event.stateMask, control)) {
				event.doit = false;
			}
		});
	}

	/** The table as a key listener, for widgets that take one (tool bars). */
	public static KeyListener asKeyListener(ShortcutTable table) {
		return new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if (event.doit && table.dispatchFor(event.keyCode, event.stateMask, event.widget)) {
					event.doit = false;
				}
			}
		};
	}
}
