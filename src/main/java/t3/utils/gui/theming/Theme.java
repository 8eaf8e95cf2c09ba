/*
 * Resolves named colours for the current theme. Every lookup first asks themed, which consults the
 * dark table only while ThemeState reports the dark theme. The overloads then differ in their
 * fallback: the system colour table, a given Color or RGB, or a given string, with hex variants
 * for embedded pages. The many other public methods just delegate to these.
 */
package t3.utils.gui.theming;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.ColorFactory;

/**
 * Colour lookup by key ("text", "primary-background", "smooth-border"...) for the current theme
 * ({@link ThemeState}).
 * <p>
 * The light theme is the native look and defines no colours, so a lookup with a default returns
 * the default. The dark theme defines the keys below; a lookup of one of them returns the dark
 * colour. A lookup without a default that the theme does not define falls back to the
 * corresponding system colour, or null for an unknown key.
 */
public final class Theme {

	/** Colours of the dark theme. */
	private static final Map<String, RGB> DARK = Map.ofEntries(
			Map.entry("primary-background", new RGB(43, 43, 43)),
			Map.entry("secondary-background", new RGB(50, 50, 50)),
			Map.entry("tertiary-background", new RGB(60, 63, 65)),
			Map.entry("alternate-background", new RGB(58, 58, 58)),
			Map.entry("quickstart-background", new RGB(43, 43, 43)),
			Map.entry("registration-content-background", new RGB(50, 50, 50)),
			Map.entry("text", new RGB(220, 220, 220)),
			Map.entry("text-alternate", new RGB(187, 187, 187)),
			Map.entry("links", new RGB(88, 157, 246)),
			Map.entry("smooth-border", new RGB(85, 85, 85)));

	/** System colours used by lookups without a default when the theme has no value. */
	private static final Map<String, Integer> NATIVE = Map.of(
			"primary-background", SWT.COLOR_WIDGET_BACKGROUND,
			"secondary-background", SWT.COLOR_LIST_BACKGROUND,
			"tertiary-background", SWT.COLOR_WIDGET_LIGHT_SHADOW,
			"text", SWT.COLOR_WIDGET_FOREGROUND,
			"text-alternate", SWT.COLOR_WIDGET_FOREGROUND,
			"links", SWT.COLOR_LINK_FOREGROUND,
			"smooth-border", SWT.COLOR_WIDGET_NORMAL_SHADOW);


	private Theme() {
	}


	/**
	 * The current theme's colour for the key, or null when the theme does not define it.
	 */
	private static Color themed(String key) {
		// Under the light theme the table is never read, so every key counts as undefined.
		final RGB rgb = ThemeState.INSTANCE.isDark() ? DARK.get(key) : null;
		return rgb == null ? null : ColorFactory.getColor(rgb);
	}


	/**
	 * The theme's colour for the key; else the matching system colour; else null.
	 */
	public static Color getColor(String key) {
		final Color color = themed(key);
		if (color != null) {
			return color;
		}
		// Keys that are only in the dark table, such as "quickstart-background", have no system
		// colour and give null under the light theme.
		final Integer system = NATIVE.get(key);
		// System colours belong to the display and must not be disposed by callers.
		return system == null ? null : display().getSystemColor(system);
	}


	/**
	 * The theme's colour for the key, or the default when the theme does not define it.
	 */
	public static Color getColor(String key, Color defaultColor) {
		final Color color = themed(key);
		// The default is returned as given, so the result may be null.
		return color != null ? color : defaultColor;
	}


	public static Color getColor(String key, RGB defaultRgb) {
		final Color color = themed(key);
		return color != null ? color : ColorFactory.getColor(defaultRgb);
	}


	/**
	 * The theme's colour for the key as a CSS hex value ({@code #rrggbb}), or the default value.
	 */
	public static String getColor(String key, String defaultValue) {
		final Color color = themed(key);
		// Under the dark theme "links" gives "#589df6"; under the light theme the default string
		// is returned unchanged.
		return color != null ? toHex(color) : defaultValue;
	}


	public static Color getColorOrDefault(String key, Color defaultColor) {
		return getColor(key, defaultColor);
	}


	public static Color resolveColor(String key, Color defaultColor) {
		return getColor(key, defaultColor);
	}


	public static Color b(String key, Color defaultColor) {
		return getColor(key, defaultColor);
	}


	public static Color getColorFromRgb(String key, RGB defaultRgb) {
		return getColor(key, defaultRgb);
	}


	public static Color color(String key) {
		return getColor(key);
	}


	public static Color get(String key) {
		return getColor(key);
	}


	public static Color getNamedColor(String key) {
		return getColor(key);
	}


	/**
	 * {@link #getColor(String)} as a CSS hex value ({@code #rrggbb}), or null.
	 */
	public static String getColorValue(String key) {
		final Color color = getColor(key);
		// Unlike the overload with a default, this falls back to the system colour: under the
		// light theme "text" gives the widget foreground in hex.
		return color == null ? null : toHex(color);
	}


	/**
	 * Background of panels and their header and footer bars.
	 */
	public static Color background() {
		return getColor("primary-background");
	}


	public static Color getPanelBackground() {
		return background();
	}


	/**
	 * Background of secondary areas, such as sidebar headers and unselected tabs.
	 */
	public static Color getSecondaryBackground() {
		// Falls back to the widget background, not the list background that
		// getColor("secondary-background") would give under the light theme.
		return getColor("secondary-background", display().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	}


	private static String toHex(Color color) {
		// Two lowercase hex digits per channel, zero-padded: red 5 gives "05".
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}


	private static Display display() {
		// getCurrent is null off the UI thread, so the default display is used there.
		final Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}
}
