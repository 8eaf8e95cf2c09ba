/*
 * Styler that swaps in the bold variant of the default JFace font. The registry owns that font, so
 * the styler never disposes it.
 */
package app.eldanex.gui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Shows the name part of a label in the bold dialog font.
 */
class NameStyler extends Styler {

	@Override
	public void applyStyles(TextStyle textStyle) {
		textStyle.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}
}
