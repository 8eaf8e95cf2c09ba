/*
 * Applies an optional font and colours to a styled text range; JFace calls applyStyles for each
 * range styled with this styler.
 */
package t3.utils.gui;

import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Styles a highlighted range of styled text with a font and foreground and background colours;
 * a null value keeps the text's own.
 */
public class HighlightStyle extends Styler {

	private final Font font;
	private final Color foreground;
	private final Color background;

	public HighlightStyle(Font font, Color foreground, Color background) {
		this.font = font;
		this.foreground = foreground;
		this.background = background;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		if (font != null) {
			textStyle.font = font;
		}
		if (foreground != null) {
			textStyle.foreground = foreground;
		}
		if (background != null) {
			textStyle.background = background;
		}
	}
}
