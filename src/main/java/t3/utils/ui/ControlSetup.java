/*
 * Registers a callback through SwtUtils.applyThemed that sets the control's background to the
 * theme's primary-background colour. The callback checks ThemeState on every run, so while no
 * custom theme is active it leaves the control untouched.
 */
package t3.utils.ui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;
import t3.utils.swt.SwtUtils;

/**
 * Final set-up of a main-window control once it is built: under a custom (e.g. dark) theme it
 * takes the theme's panel background, now and whenever the theme changes.
 */
public final class ControlSetup {

	private ControlSetup() {
	}

	public static void apply(Control control) {
		// A null or disposed control is skipped, so no callback is registered for it.
		if (SwtUtils.isNullOrDisposed(control)) {
			return;
		}
		SwtUtils.applyThemed(control, () -> {
			if (!ThemeState.INSTANCE.isThemed()) {
				return;
			}
			// The null default means a missing theme colour leaves the current background in
			// place.
			Color background = Theme.getColor("primary-background", (Color) null);
			if (background != null) {
				control.setBackground(background);
			}
		});
	}
}
