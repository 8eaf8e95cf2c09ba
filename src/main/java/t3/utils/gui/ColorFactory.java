/*
 * Every public colour method ends in cached, which creates at most one Color per RGBA value and
 * reuses it afterwards; the many aliases differ only in clamping or alpha. Highlight and
 * foreground colours come from the current or default display's system colours, or from the theme.
 * Callers share these colours and must not dispose them.
 */
package t3.utils.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.RGBA;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

/**
 * Shared colours by value. Colours are cached per RGBA value and are not disposed by callers.
 */
public final class ColorFactory {

	/**
	 * A concurrent map, so lookups from any thread are allowed; entries are never removed here, so
	 * every colour created lives for the rest of the application.
	 */
	private static final Map<RGBA, Color> CACHE = new ConcurrentHashMap<>();


	private ColorFactory() {
	}


	/**
	 * The colour with the given alpha (0 transparent, 255 opaque). Channels outside 0..255 throw
	 * IllegalArgumentException.
	 */
	private static Color cached(int red, int green, int blue, int alpha) {
		// computeIfAbsent creates the Color only on the first request for a value; later calls
		// with the same channels and alpha return that same instance.
		return CACHE.computeIfAbsent(new RGBA(red, green, blue, alpha),
				rgba -> new Color(rgba.rgb.red, rgba.rgb.green, rgba.rgb.blue, rgba.alpha));
	}


	/**
	 * The opaque colour; channels must lie in 0..255.
	 */
	public static Color getColor(int red, int green, int blue) {
		// Opaque colours use alpha 255, so getColor(r, g, b) and withAlpha(c, 255) share one cache
		// entry.
		return cached(red, green, blue, 255);
	}


	/**
	 * The opaque colour of the RGB value, or null for null.
	 */
	public static Color getColor(RGB rgb) {
		return rgb == null ? null : getColor(rgb.red, rgb.green, rgb.blue);
	}


	public static Color rgb(int red, int green, int blue) {
		return getColor(red, green, blue);
	}


	public static Color fromRgb(int red, int green, int blue) {
		return getColor(red, green, blue);
	}


	public static Color createRgb(int red, int green, int blue) {
		return getColor(red, green, blue);
	}


	/**
	 * The opaque colour with each channel clamped into 0..255.
	 */
	public static Color rgbClamped(int red, int green, int blue) {
		// For example rgbClamped(300, -5, 128) returns the colour (255, 0, 128) instead of
		// throwing.
		return getColor(clamp(red), clamp(green), clamp(blue));
	}


	public static Color getClampedColor(int red, int green, int blue) {
		return rgbClamped(red, green, blue);
	}


	public static Color createColor(int red, int green, int blue) {
		return rgbClamped(red, green, blue);
	}


	/**
	 * The colour with the given alpha (0..255), for a faded look such as a disabled foreground;
	 * null for null.
	 */
	public static Color withAlpha(Color color, int alpha) {
		// Only the colour's RGB channels are kept; its own alpha is replaced. For example
		// withAlpha(c, 400) gives alpha 255.
		return color == null ? null : cached(color.getRed(), color.getGreen(), color.getBlue(), clamp(alpha));
	}


	public static Color fade(Color color, int alpha) {
		return withAlpha(color, alpha);
	}


	public static Color shade(Color color, int alpha) {
		return withAlpha(color, alpha);
	}


	public static Color derive(Color color, int alpha) {
		return withAlpha(color, alpha);
	}


	/**
	 * Background of highlighted items, such as a drop target under the cursor or a search match.
	 */
	public static Color highlightBackground() {
		// System colours belong to the display and are not cached here.
		return display().getSystemColor(SWT.COLOR_LIST_SELECTION);
	}


	/**
	 * Text colour on {@link #highlightBackground()}.
	 */
	public static Color highlightForeground() {
		return display().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	}


	public static Color getHighlightBackground() {
		return highlightBackground();
	}


	public static Color getHighlightForeground() {
		return highlightForeground();
	}


	public static Color getDropHighlightColor() {
		return highlightBackground();
	}


	/**
	 * The theme's text colour, else the native widget foreground.
	 */
	public static Color getForeground() {
		return Theme.getColor("text", display().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
	}


	private static int clamp(int value) {
		// Values below 0 become 0 and values above 255 become 255; for example 300 → 255.
		return Math.max(0, Math.min(255, value));
	}


	private static Display display() {
		final Display display = Display.getCurrent();
		// getCurrent is null off the UI thread; getDefault then supplies the application's
		// display.
		return display != null ? display : Display.getDefault();
	}
}
