/*
 * Styler that sets only the foreground colour, read from the JFace colour registry under
 * QUALIFIER_COLOR on each call; other text attributes are left as they are.
 */
package app.eldanex.gui;

import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Shows the title part of a label in the subdued qualifier colour.
 */
class TitleStyler extends Styler {

	@Override
	public void applyStyles(TextStyle textStyle) {
		textStyle.foreground = JFaceResources.getColorRegistry().get(JFacePreferences.QUALIFIER_COLOR);
	}
}
