/*
 * Supplies the text, icon and foreground colour shown for each colour entry in a viewer column.
 * Icon and colour depend on the dialog's colorsEnabled flag, read on every call, so rows show a
 * change of that flag only when the viewer asks for labels again.
 */
package t3.utils.gui.colorpreset;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ColorFactory;
import t3.eldanex.gui.aggregation.StyledColumnLabelProvider;

/**
 * Labels ColorEntry elements by their colour choice. Any other element gets empty text
 * and a null image and colour.
 */
class PresetLabelProvider extends StyledColumnLabelProvider {
	final ColorPresetDialog dialog;

	PresetLabelProvider(ColorPresetDialog dialog) {
		this.dialog = dialog;
	}

	public StyledString getStyledText(Object element) {
		if (element instanceof ColorEntry){
			ColorEntry item = (ColorEntry)element;
			return new StyledString(item.getColorChoice().getDescription());
		}
		return new StyledString("");
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof ColorEntry){
			ColorEntry item = (ColorEntry)element;
			// With colours off, every entry shows the same dialog-wide default image instead of
			// its own icon.
			if (this.dialog.colorsEnabled) {
				return item.getColorChoice().getIcon();
			}
			return this.dialog.defaultImage;
		}
		return null;
	}

	@Override
	public Color getForeground(Object element) {
		if (element instanceof ColorEntry){
			ColorEntry item = (ColorEntry)element;
			if (this.dialog.colorsEnabled) {
				return ColorFactory.getColor(item.getColorChoice().getRGB());
			}
			return this.dialog.defaultColor;
		}
		return null;
	}
}
