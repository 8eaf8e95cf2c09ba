/*
 * Copies an SWT image into a JavaFX image pixel by pixel, reusing the target when its size
 * matches.
 */
package t3.utils.gui.fx.widgets.interop.swt;

import javafx.scene.image.WritableImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

/**
 * Converts SWT images for JavaFX.
 */
public final class FxImageConverter {
	private FxImageConverter() {
	}

	/** The image as a JavaFX image, written into {@code target} when it has the same size. */
	public static WritableImage toFxImage(ImageData data, WritableImage target) {
		WritableImage image = target != null && target.getWidth() == data.width && target.getHeight() == data.height
				? target : new WritableImage(data.width, data.height);
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				// Alpha comes from the alpha data when present; otherwise the transparent pixel
				// value gets 0 and every other pixel 255.
				int alpha = data.alphaData != null ? data.getAlpha(x, y)
						: data.transparentPixel >= 0 && data.getPixel(x, y) == data.transparentPixel ? 0 : 255;
				// Packs ARGB: alpha 255 with rgb (16, 32, 48) gives 0xFF102030.
				image.getPixelWriter().setArgb(x, y, alpha << 24 | rgb.red << 16 | rgb.green << 8 | rgb.blue);
			}
		}
		return image;
	}
}
