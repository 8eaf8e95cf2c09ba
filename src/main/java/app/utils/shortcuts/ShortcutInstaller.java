/*
 * Static, stateless entry point that hands a control and its ShortcutHandlers to
 * ShortcutBinder.attach; the private constructor prevents instances.
 */
package app.utils.shortcuts;

import org.eclipse.swt.widgets.Control;

import t3.utils.keys.ShortcutBinder;

/**
 * Makes a control run its shortcuts when their keys are pressed in it.
 */
public final class ShortcutInstaller {

	private ShortcutInstaller() {
	}

	public static void install(Control control, ShortcutHandlers shortcuts) {
		ShortcutBinder.attach(control, shortcuts);
	}
}
