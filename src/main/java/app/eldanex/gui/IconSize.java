/*
 * Icon size choices with their pixel sizes. fromInt maps a pixel size back to its constant, and
 * any unmatched size, such as 20, yields LARGE_ICONS.
 */
package app.eldanex.gui;

public enum IconSize {
    LARGE_ICONS(32),
    SMALL_ICONS(24),
    ROBO_ICONS(16),
    NO_ICONS(0);

    private final int size;

    IconSize(int size) {
        this.size = size;
    }

    public static IconSize fromInt(int size) {
        for (IconSize iconSize : IconSize.values()) {
            if (iconSize.size == size) {
                return iconSize;
            }
        }
        return LARGE_ICONS;
    }

    public int getSize() {
        return size;
    }
}
