/*
 * Holds the single theme flag and derives everything else from it. The icon directory, the colour
 * offset, the embedded-page stylesheet and the many boolean queries all reduce to isDark. setTheme
 * sets the flag from a name. apply installs a skin listener on a display, which recolours newly
 * created controls from Theme while the dark theme is selected.
 */
package t3.utils.gui.theming;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * The program's current theme: the light theme (the platform's native look, the default) or the
 * dark theme. There is one instance; {@link #INSTANCE}, {@link #CURRENT}, {@link #current} and
 * {@link #instance} all refer to it.
 * <p>
 * The theme is chosen once at startup by name ({@link #setTheme(String)}); a name containing
 * "dark" selects the dark theme, anything else the light one.
 */
public final class ThemeState {

	public static final ThemeState INSTANCE = new ThemeState();
	public static final ThemeState CURRENT = INSTANCE;
	public static final ThemeState current = INSTANCE;
	public static final ThemeState instance = INSTANCE;

	/** Root of the theme icon directories on the classpath. */
	private static final String ICON_ROOT = "t3/utils/Icons8/";

	/** Channel offset by which coloured banners are darkened under the dark theme. */
	private static final int DARK_OFFSET = 20;

	/** Display data key marking a display the theme has been applied to. */
	private static final String APPLIED_KEY = ThemeState.class.getName() + ".applied";

	/**
	 * volatile, so a theme set on one thread is seen by the UI thread's skin listener and by any
	 * other reader.
	 */
	private volatile boolean dark;


	private ThemeState() {
	}


	/**
	 * Selects the theme by name: the dark theme for a name containing "dark" (any case), else the
	 * light theme (also for null).
	 */
	public void setTheme(String name) {
		// Plain substring test: "Dark Blue" selects the dark theme, while "Darcula" stays light.
		dark = name != null && name.toLowerCase(Locale.ROOT).contains("dark");
	}


	/**
	 * True while the dark theme is selected.
	 */
	public boolean isDark() {
		return dark;
	}


	public boolean isDarkTheme() {
		return isDark();
	}


	public boolean isDarkMode() {
		return isDark();
	}


	public boolean isLightTheme() {
		return !isDark();
	}


	/**
	 * True when the program draws its own theme rather than the native look. Only the dark theme
	 * is custom, so this is the same as {@link #isDark()}.
	 */
	public boolean isCustomTheme() {
		return isDark();
	}


	public boolean isThemed() {
		return isCustomTheme();
	}


	public boolean isActive() {
		return isCustomTheme();
	}


	/**
	 * True when tables and trees draw their own lines and selection, which the custom theme does.
	 */
	public boolean isCustomDrawn() {
		return isCustomTheme();
	}


	/**
	 * True when an embedded browser is kept hidden until its page has been styled, so that an
	 * unstyled (white) page never flashes under the custom theme.
	 */
	public boolean isBrowserHidden() {
		return isCustomTheme();
	}


	public boolean isBrowserInitiallyHidden() {
		return isBrowserHidden();
	}


	/**
	 * Amount subtracted from each channel of fixed light colours under this theme: 0 for the light
	 * theme.
	 */
	public int getOffset() {
		// A fixed channel of 240 ends at 220 under the dark theme and stays 240 under the light
		// one.
		return isDark() ? DARK_OFFSET : 0;
	}


	/**
	 * Classpath directory of this theme's icons, ending with a slash, for example
	 * {@code t3/utils/Icons8/dark/}.
	 */
	public String getIconPath() {
		// Under the light theme this is "t3/utils/Icons8/light/".
		return ICON_ROOT + (isDark() ? "dark/" : "light/");
	}


	public String getIconPrefix() {
		return getIconPath();
	}


	public String getImageDirectory() {
		return getIconPath();
	}


	/**
	 * CSS rules (without a style element) that give an embedded page this theme's colours; empty
	 * for the light theme, which keeps the page's own look.
	 */
	public String getStylesheet() {
		if (!isDark()) {
			return "";
		}
		// All three keys are in the dark table, so none of the values is null here: the body gets
		// "#2b2b2b" and "#dcdcdc", and links get "#589df6".
		return "body { background-color: " + Theme.getColorValue("quickstart-background")
				+ "; color: " + Theme.getColorValue("text") + "; }\n"
				+ "a { color: " + Theme.getColorValue("links") + "; }\n";
	}


	/**
	 * Applies the theme to a display. Under the dark theme every control created on the display
	 * gets the theme's background and text colours, unless its code has set other colours; the
	 * light theme leaves the native look alone. Applying twice to one display has no further
	 * effect.
	 */
	public void apply(Display display) {
		// The flag is stored on the display itself, so it is kept per display and goes away with
		// it.
		if (display == null || display.isDisposed() || display.getData(APPLIED_KEY) != null) {
			return;
		}
		// The listener is installed under the light theme too. skin checks isDark on every event,
		// so after a switch to dark only controls skinned from then on are recoloured.
		display.setData(APPLIED_KEY, Boolean.TRUE);
		// Skin events arrive after the creating code has run, so colours it set are kept.
		display.addListener(SWT.Skin, this::skin);
	}


	private void skin(Event event) {
		// Only live controls are recoloured; other widgets, such as menu items, are skipped.
		if (!isDark() || !(event.widget instanceof Control) || event.widget.isDisposed()) {
			return;
		}
		final Control control = (Control) event.widget;
		final Display display = control.getDisplay();
		final Color background = control.getBackground();
		// Only the default widget and list backgrounds are replaced, by the primary and secondary
		// backgrounds; any other colour is left as it was set.
		if (background.equals(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND))) {
			control.setBackground(Theme.getColor("primary-background"));
		} else if (background.equals(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND))) {
			control.setBackground(Theme.getColor("secondary-background"));
		}
		final Color foreground = control.getForeground();
		// Either default text colour becomes the theme's text colour.
		if (foreground.equals(display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND))
				|| foreground.equals(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND))) {
			control.setForeground(Theme.getColor("text"));
		}
	}
}
