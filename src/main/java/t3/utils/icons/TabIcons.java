/*
 * Looks up each tab's title in a caller-given map of titles to icon names and sets the image from
 * the icon factory on each tab that has an entry.
 */
package t3.utils.icons;

import java.util.Map;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.gui.icons.IconFactory;

/**
 * Gives the tabs of a folder their icons.
 */
public final class TabIcons {

	private TabIcons() {
	}

	/** Sets the icon named in {@code icons} (tab title to icon name) on each tab with that title. */
	public static void applyIcons(CTabFolder folder, Map<String, String> icons) {
		for (CTabItem item : folder.getItems()) {
			// Titles must match exactly; a tab whose title is not in the map keeps its current
			// image.
			String icon = icons.get(item.getText());
			if (icon != null) {
				item.setImage(IconFactory.getImage(icon));
			}
		}
	}
}
