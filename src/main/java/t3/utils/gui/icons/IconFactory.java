/*
 * Keeps one map from keys to images: classpath paths for loaded images and generated keys for
 * filled images, all created on one display. Every public lookup passes through a synchronized
 * method that first calls display(), which empties the cache when the current display is not the
 * one the cache belongs to and registers a dispose hook for the new display. A cached image that
 * has been disposed is created again on its next lookup. The many IconName and path methods are
 * aliases of getImage.
 */
package t3.utils.gui.icons;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.gui.theming.ThemeState;

/**
 * Loads the program's images from the classpath and caches them. An {@link IconName} is loaded
 * from the current theme's icon directory ({@code t3/utils/Icons8/<dark|light>/<Name>.png}); other
 * images by their classpath path. When a resource is missing or unreadable, a blank (transparent)
 * icon-sized placeholder is returned instead, so loading never fails.
 * <p>
 * Images are shared: callers must not dispose them. They are disposed with the display.
 */
public final class IconFactory {

	/** Width and height of the blank placeholder image. */
	private static final int ICON_SIZE = 16;

	/**
	 * Guarded by the class lock: every method that touches it is synchronized or is called only
	 * from one that is.
	 */
	private static final Map<String, Image> IMAGES = new HashMap<>();
	/**
	 * The display whose images the map holds; null before the first lookup and after that display
	 * is disposed.
	 */
	private static Display cacheDisplay;
	private static Image placeholder;


	private IconFactory() {
	}


	/**
	 * Classpath path of the icon in the current theme's icon directory.
	 */
	public static String getPath(IconName name) {
		// The enum constant's name is appended to the theme's icon directory, so the same name
		// maps to a different file, and a different cache entry, after the theme changes.
		return ThemeState.INSTANCE.getIconPath() + name.name() + ".png";
	}


	/**
	 * The icon for the current theme, or null for a null name.
	 */
	public static Image getImage(IconName name) {
		return name == null ? null : getImage(getPath(name));
	}


	public static Image get(IconName name) {
		return getImage(name);
	}


	public static Image getIcon(IconName name) {
		return getImage(name);
	}


	public static Image image(IconName name) {
		return getImage(name);
	}


	public static Image create(IconName name) {
		return getImage(name);
	}


	public static Image createIcon(IconName name) {
		return getImage(name);
	}


	public static Image createImage(IconName name) {
		return getImage(name);
	}


	public static Image load(IconName name) {
		return getImage(name);
	}


	/**
	 * The image at the classpath path (a leading slash is optional), loaded once; a blank
	 * placeholder when there is no such resource. Null for a null path.
	 */
	public static synchronized Image getImage(String path) {
		if (path == null) {
			return null;
		}
		final Display display = display();
		Image image = IMAGES.get(path);
		// A missing resource is cached as the placeholder, so it is not looked up again until that
		// image is disposed.
		if (image == null || image.isDisposed()) {
			image = read(display, path);
			IMAGES.put(path, image);
		}
		return image;
	}


	public static Image load(String path) {
		return getImage(path);
	}


	public static Image loadImage(String path) {
		return getImage(path);
	}


	/**
	 * An image of the given size filled with the colour (the widget background for null).
	 */
	public static Image createImage(Color color, int width, int height) {
		return filled("fill", color, width, height, false);
	}


	/**
	 * A colour sample of the given size: filled with the colour, with a grey outline.
	 */
	public static Image colorSwatch(Color color, int width, int height) {
		return filled("swatch", color, width, height, true);
	}


	private static synchronized Image filled(String kind, Color color, int width, int height, boolean outline) {
		final Display display = display();
		final Color fill = color != null ? color : display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		// A null colour is resolved first, so null and the widget background share one entry;
		// requests with different Color objects of equal RGB also share one, while a swatch and a
		// plain fill of the same colour and size stay separate.
		final String key = kind + ":" + fill.getRGB() + ":" + width + "x" + height;
		Image image = IMAGES.get(key);
		if (image == null || image.isDisposed()) {
			image = new Image(display, width, height);
			final GC gc = new GC(image);
			try {
				gc.setBackground(fill);
				gc.fillRectangle(0, 0, width, height);
				if (outline) {
					gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
					// drawRectangle covers width plus one pixels, so the outline of a 16x16 swatch
					// is drawn from 0 to 15 to stay inside the image.
					gc.drawRectangle(0, 0, width - 1, height - 1);
				}
			} finally {
				gc.dispose();
			}
			IMAGES.put(key, image);
		}
		return image;
	}


	private static Image read(Display display, String path) {
		// Class loader lookups take no leading slash, so "/a.png" and "a.png" read the same
		// resource, though they are separate cache keys.
		final String resource = path.startsWith("/") ? path.substring(1) : path;
		try (InputStream in = IconFactory.class.getClassLoader().getResourceAsStream(resource)) {
			if (in != null) {
				return new Image(display, in);
			}
			Logger.debug("No image resource {}, using a blank placeholder", resource);
		} catch (Exception e) {
			Logger.warn(e, "Cannot read image resource {}, using a blank placeholder", resource);
		}
		return placeholder(display);
	}


	/**
	 * The one blank, fully transparent icon-sized image, shared by every missing resource.
	 */
	private static Image placeholder(Display display) {
		if (placeholder == null || placeholder.isDisposed()) {
			final ImageData data = new ImageData(ICON_SIZE, ICON_SIZE, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
			// A new byte array is all zeros, so every pixel is fully transparent.
			data.alphaData = new byte[ICON_SIZE * ICON_SIZE];
			placeholder = new Image(display, data);
		}
		return placeholder;
	}


	/**
	 * The display images are created on. The cache belongs to one display and is emptied, its
	 * images disposed, when that display is disposed.
	 */
	private static Display display() {
		// Uses the calling thread's display when it has one, else the default display.
		final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		if (display != cacheDisplay) {
			cacheDisplay = display;
			// The cache follows the newest display: entries from the previous one are dropped from
			// the map, and a dispose hook is registered for this display.
			IMAGES.clear();
			placeholder = null;
			display.disposeExec(() -> disposeAll(display));
		}
		return display;
	}


	private static synchronized void disposeAll(Display display) {
		// A hook from an earlier display finds a different cacheDisplay and leaves the current
		// cache alone.
		if (display != cacheDisplay) {
			return;
		}
		IMAGES.values().forEach(Image::dispose);
		IMAGES.clear();
		if (placeholder != null) {
			placeholder.dispose();
			placeholder = null;
		}
		// With cacheDisplay cleared, the next lookup starts a fresh cache and registers a new
		// hook.
		cacheDisplay = null;
	}
}
