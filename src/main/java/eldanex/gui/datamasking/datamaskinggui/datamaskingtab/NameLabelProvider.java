/*
 * Gives the name column of the rule tree its text and color. The root rule set shows as
 * "Document", a rule element shows its field name, and anything else shows as empty. The
 * foreground color comes from the tree view's highlight function.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.swt.StyledLabelProvider;

/** The field names of the rule tree; locked fields are highlighted. */
class NameLabelProvider extends StyledLabelProvider {

	private final MaskingTreeView view;

	NameLabelProvider(MaskingTreeView view) {
		this.view = view;
	}

	@Override
	protected StyledString getStyledText(Object element) {
		if (element instanceof MaskingRuleWrapper) {
			return new StyledString("Document");
		}
		return new StyledString(element instanceof MaskingElement ? ((MaskingElement) element).getName() : "");
	}

	@Override
	@SuppressWarnings("unchecked")
	public Color getForeground(Object element) {
		// The highlight function is called with a null second argument, and its result is cast to
		// Color.
		return (Color) view.highlightFunction.apply(element, null);
	}
}
