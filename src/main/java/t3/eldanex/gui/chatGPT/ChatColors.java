/*
 * Provides theme-dependent colours for the chat view. pick returns the light or dark RGB as a
 * Color from ColorFactory. The theme is read once into DARK when the class initialises, so the
 * constants keep the theme of first use. errorBackground, by contrast, checks the theme on every
 * call.
 */
package t3.eldanex.gui.chatGPT;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.ColorFactory;
import t3.utils.gui.theming.ThemeState;

/**
 * The colours of the AI helper's chat view, picked for the light or the dark theme when the class
 * is first used.
 */
public final class ChatColors {

	/**
	 * Must stay above the colour constants. Static initialisers run in textual order and pick
	 * reads DARK, so a later declaration would still be false while the constants are built.
	 */
	private static final boolean DARK = ThemeState.INSTANCE.isDark();

	/** Foreground of inline code in answers. */
	public static final Color PRIMARY = pick(new RGB(199, 37, 78), new RGB(240, 128, 150));
	/** Background of inline code in answers. */
	public static final Color SECONDARY = pick(new RGB(242, 242, 242), new RGB(60, 60, 60));
	/** Background of the chat area. */
	public static final Color BACKGROUND = pick(new RGB(255, 255, 255), new RGB(43, 43, 43));
	/** Text of the chat area. */
	public static final Color TEXT = pick(new RGB(33, 33, 33), new RGB(220, 220, 220));
	/** Text of prompt entries and labels. */
	public static final Color TEXT_FOREGROUND = TEXT;
	/** Background of text boxes (the prompt preview). */
	public static final Color TEXT_BACKGROUND = pick(new RGB(250, 250, 250), new RGB(50, 50, 50));
	/** Background of a prompt entry under the mouse. */
	public static final Color HOVER_BACKGROUND = pick(new RGB(232, 240, 254), new RGB(62, 68, 80));
	/** Background of a prompt entry not under the mouse. */
	public static final Color DEFAULT_BACKGROUND = BACKGROUND;
	/** Border around the chat's panels. */
	public static final Color BORDER_COLOR = pick(new RGB(210, 210, 210), new RGB(85, 85, 85));

	/**
	 * Kept as RGB rather than Color, so errorBackground can choose between them each time it is
	 * called.
	 */
	private static final RGB ERROR_LIGHT = new RGB(255, 228, 228);
	private static final RGB ERROR_DARK = new RGB(96, 48, 48);

	private ChatColors() {
	}

	/** Background of a field holding an invalid value (an API key the provider refused). */
	public static Color errorBackground() {
		return ColorFactory.getColor(ThemeState.INSTANCE.isDark() ? ERROR_DARK : ERROR_LIGHT);
	}

	private static Color pick(RGB light, RGB dark) {
		return ColorFactory.getColor(DARK ? dark : light);
	}
}
