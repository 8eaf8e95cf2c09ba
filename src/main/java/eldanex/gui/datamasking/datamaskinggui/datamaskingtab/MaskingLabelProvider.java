/*
 * Supplies the styled label text and foreground color for masking tree items, drawing inactive
 * items in a faded color.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.swt.StyledLabelProvider;
import t3.utils.gui.ColorFactory;

class MaskingLabelProvider extends StyledLabelProvider {

    final MaskingViewerHolder owner;

    MaskingLabelProvider(MaskingViewerHolder maskingViewer) {
        this.owner = maskingViewer;
    }

    public StyledString getStyledText(Object element) {
        if (element instanceof MaskingItem) {
            // Elements that are not MaskingItem get an empty label instead of an error.
            return ((MaskingItem) element).getLabel().toStyledString();
        }
        return new StyledString("");
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof MaskingItem) {
            // Active items return null so the viewer's default foreground applies. Inactive items
            // get the unit table's foreground faded by 100, reached through the owner's
            // controller.
            return (((MaskingItem) element).isActive()) ? null: ColorFactory.fade(owner.controller.unitTable.getTable().getForeground(),100);
        }
        return  null;
    }



}
