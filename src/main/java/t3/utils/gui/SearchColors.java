/*
 * Looks up, by name, the theme colour a search field uses as its background when its text matches
 * nothing.
 */
package t3.utils.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.theming.Theme;

/**
 * Colours of search fields.
 */
final class SearchColors {

	private SearchColors() {
	}

	/** Background of a search field whose text matches nothing. */
	static Color noMatch() {
		return Theme.getColorFromRgb("search-no-match-background", new RGB(229, 213, 212));
	}
}
