/*
 * Pairs an SWT Image with a width and height fixed at construction; the object only carries these
 * three values and disposes nothing itself.
 */
package t3.utils.tree.ui;

import org.eclipse.swt.graphics.Image;

/**
 * An image registered with a tree view together with its size; the view disposes it.
 */
class SizedImage {

	private final Image image;
	private final int width;
	private final int height;

	SizedImage(Image image, int width, int height) {
		this.image = image;
		this.width = width;
		this.height = height;
	}

	Image getImage() {
		return image;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}
}
