package t3.utils.keys;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * Attaches a {@link ShortcutTable} to a control: each key pressed in it goes to the table's first
 * matching binding. A key a binding handled is consumed, so a second table on the same control
 * does not act on it again.
 */
public final class KeyBindings {

	private KeyBindings() {
	}

	public static void install(Control control, ShortcutTable table) {
		if (control == null || control.isDisposed() || table == null) {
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
}
