/*
 * Gives each message style a theme key and a built-in colour; getBackgroundColor passes both to
 * the theme and returns the colour it hands back.
 */
package t3.utils.gui.dialogs.style;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.theming.Theme;

/**
 * Styles of an inline message: the background it is shown on.
 */
public enum MessageStyle {
	INFO("info-background", new RGB(214, 226, 248)), WARNING("warning-background", new RGB(255, 243, 205));

	private final String key;
	private final RGB rgb;

	MessageStyle(String key, RGB rgb) {
		this.key = key;
		this.rgb = rgb;
	}

	public Color getBackgroundColor() {
		return Theme.getColor(key, rgb);
	}
}
