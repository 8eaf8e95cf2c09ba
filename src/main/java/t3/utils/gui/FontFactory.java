/*
 * Builds the fonts listed in FontNames from the device's system font and keeps one instance per
 * device and name in a shared static cache. getFont is the single entry point, get and create only
 * delegate to it, and initialize fills the cache ahead of use. The first lookup on a Display
 * registers a dispose hook that removes and disposes that display's fonts, so callers never
 * dispose them.
 */
package t3.utils.gui;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Creates the {@link FontNames} fonts from the device's system font. Fonts are cached per device
 * and shared: callers do not dispose them; they are disposed with their display.
 */
public final class FontFactory {

	/**
	 * Guarded by the class lock, since getFont and dispose are both synchronized.
	 */
	private static final Map<Device, Map<FontNames, Font>> FONTS = new HashMap<>();


	private FontFactory() {
	}


	/**
	 * Creates every named font on the current display; called once at startup after the display
	 * exists.
	 */
	public static void initialize() {
		final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		for (FontNames name : FontNames.values()) {
			getFont(name, display);
		}
	}


	/**
	 * The named font on the device, created on first use.
	 */
	public static synchronized Font getFont(FontNames name, Device device) {
		Map<FontNames, Font> fonts = FONTS.get(device);
		if (fonts == null) {
			fonts = new EnumMap<>(FontNames.class);
			FONTS.put(device, fonts);
			if (device instanceof Display display) {
				display.disposeExec(() -> dispose(display));
			}
		}
		return fonts.computeIfAbsent(name, n -> createFont(n, device));
	}


	public static Font get(FontNames name, Device device) {
		return getFont(name, device);
	}


	/**
	 * Returns the shared cached font, not a new one, so the caller must not dispose it.
	 */
	public static Font create(FontNames name, Device device) {
		return getFont(name, device);
	}


	private static Font createFont(FontNames name, Device device) {
		final FontData[] data = device.getSystemFont().getFontData();
		for (FontData fontData : data) {
			// Heights never drop below 1 point. A 9-point system font with delta -1 gives 8, but a
			// 1-point font with delta -1 stays at 1.
			fontData.setHeight(Math.max(1, fontData.getHeight() + name.heightDelta));
			fontData.setStyle(fontData.getStyle() | name.style);
		}
		return new Font(device, data);
	}


	private static synchronized void dispose(Device device) {
		final Map<FontNames, Font> fonts = FONTS.remove(device);
		if (fonts != null) {
			fonts.values().forEach(Font::dispose);
		}
	}
}
