/*
 * Process-wide icon size and text-visibility state for items, shared through static fields. Each
 * change is written to AppPreferences and saved at once. The setters never allow icons and text to
 * be hidden at the same time.
 */
package app.eldanex.gui;

import t3.utils.store.AppPreferences;

public class IconSettings {

    static IconSize iconSize = IconSize.LARGE_ICONS;
    static boolean textShown = true;

    private static final int withTextPadding = 37;
    private static final int iconOnlyPadding = 17;

    /**
     * Width is the icon size plus fixed padding: an icon size of 32 gives 69 with text shown, or
     * 49 icon-only.
     */
    static int getItemWidth() {
        if (textShown) {
            return iconSize.getSize() + withTextPadding;
        }
        return iconSize.getSize() + iconOnlyPadding;
    }

    public static boolean isTextShown() {
        return textShown;
    }

    public static boolean isNoIcons() {
        return iconSize == IconSize.NO_ICONS;
    }

    static boolean isTextHidden() {
        return !textShown;
    }

    /**
     * A refused change returns before the field or the preferences are touched.
     */
    static void setIconSize(final IconSize size) {
        // Icons may not be hidden while text is hidden
        if (size == IconSize.NO_ICONS && isTextHidden()) {
            return;
        }
        IconSettings.iconSize = size;
        // Saved on every change, so the stored value matches the field right away.
        AppPreferences.getInstance().setIconSize(size.getSize());
        AppPreferences.getInstance().save();
    }

    /**
     * Showing text is always allowed; hiding it is allowed only while icons are shown.
     */
    static void setTextShown(final boolean b) {
        // Text may not be hidden while icons are hidden
        if (b || !isNoIcons()) {
            IconSettings.textShown = b;
            AppPreferences.getInstance().setTextShown(b);
            AppPreferences.getInstance().save();
        }
    }
}
