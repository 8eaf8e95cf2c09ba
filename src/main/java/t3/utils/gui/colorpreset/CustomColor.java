/*
 * Wraps a fixed RGB as a ColorChoice. getIcon lazily paints a 16-pixel swatch and caches it until
 * it is disposed. toMap and fromMap convert to and from a raw map. Equality and hashing use only
 * the RGB, so two picks of the same colour are equal whatever their icons.
 */
package t3.utils.gui.colorpreset;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.ColorFactory;

/**
 * A colour the user picked freely. Unlike a {@link ColorPreset} it has the same RGB in every
 * theme. toMap stores the components under "red", "green" and "blue", which fromMap reads back.
 */
public class CustomColor implements ColorChoice {

	private static final int ICON_SIZE = 16;

	private final RGB rgb;
	/** Created on the first getIcon call and disposed with the display. */
	private Image icon;

	public CustomColor(RGB rgb) {
		this.rgb = rgb;
	}

	@Override
	public RGB getRGB() {
		return rgb;
	}

	@Override
	public String getDescription() {
		return "Custom";
	}

	/** A square swatch of the colour with a grey frame. */
	@Override
	public Image getIcon() {
		// A disposed icon is painted again, and each new image registers another display dispose
		// hook.
		if (icon == null || icon.isDisposed()) {
			Display display = Display.getDefault();
			Image image = new Image(display, ICON_SIZE, ICON_SIZE);
			GC gc = new GC(image);
			try {
				Color color = ColorFactory.getColor(rgb);
				gc.setBackground(color);
				gc.fillRectangle(0, 0, ICON_SIZE, ICON_SIZE);
				gc.setForeground(display.getSystemColor(SWT.COLOR_GRAY));
				// drawRectangle covers width plus one pixels, so 15 keeps the frame on pixels 0 to
				// 15 of the 16-pixel image.
				gc.drawRectangle(0, 0, ICON_SIZE - 1, ICON_SIZE - 1);
			} finally {
				gc.dispose();
			}
			display.disposeExec(image::dispose);
			icon = image;
		}
		return icon;
	}

	@Override
	public boolean isPreset() {
		return false;
	}

	@Override
	public Map toMap() {
		Map map = new HashMap<>();
		map.put("red", rgb.red);
		map.put("green", rgb.green);
		map.put("blue", rgb.blue);
		return map;
	}

	/**
	 * Reads a map written by {@link #toMap()}; a missing component counts as 0.
	 */
	public static CustomColor fromMap(Map map) {
		return new CustomColor(new RGB(component(map, "red"), component(map, "green"), component(map, "blue")));
	}

	private static int component(Map map, String key) {
		Object value = map.get(key);
		if (value instanceof Number) {
			// Any Number is truncated to int; for example, 12.7 gives 12.
			return ((Number) value).intValue();
		}
		// Any other value, such as the string "200", is parsed from its text; text that is not an
		// integer throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(String.valueOf(value));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CustomColor && ((CustomColor) obj).rgb.equals(rgb);
	}

	@Override
	public int hashCode() {
		return rgb.hashCode();
	}
}
