/*
 * Styler for StyledString segments that renders them in italics by setting the SWT italic style
 * flag and the italic variant of the default JFace font from the registry.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

class ItalicStyler extends StyledString.Styler {
    final StageLabelProvider owner;

    ItalicStyler(StageLabelProvider provider) {
        this.owner = provider;
    }

    @Override
    public void applyStyles(TextStyle textStyle) {
        ((StyleRange) textStyle).fontStyle = SWT.ITALIC;
        // The font comes from the shared JFace font registry, which manages its lifetime.
        textStyle.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
    }
}
