/*
 * Names the self-drawn spinner images and their square size in unscaled pixels, either 16 or 32.
 */
package t3.utils.gui;

/**
 * Animated images the program draws itself, with their size in pixels (before display scaling).
 */
public enum ImageKey {
	Spinner16x16(16),
	Spinner32x32(32);

	private final int size;

	ImageKey(int size) {
		this.size = size;
	}

	/** Width and height of the image in unscaled pixels. */
	public int getSize() {
		return size;
	}
}
