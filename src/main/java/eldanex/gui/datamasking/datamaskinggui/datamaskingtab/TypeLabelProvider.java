/*
 * Labels the type column of the masking tree with each rule's value types, comma-separated in
 * decoration style and coloured like the technique column.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.swt.StyledLabelProvider;

/** The value types the sample showed at each field of the rule tree. */
class TypeLabelProvider extends StyledLabelProvider {

	private final MaskingTreeView view;

	TypeLabelProvider(MaskingTreeView view) {
		this.view = view;
	}

	@Override
	protected StyledString getStyledText(Object element) {
		// Other elements get an empty label.
		if (!(element instanceof MaskingElement)) {
			return new StyledString("");
		}
		// Types are joined in the order getTypes gives them, so two types a and b read "a, b".
		return new StyledString(String.join(", ", ((MaskingElement) element).getTypes()), StyledString.DECORATIONS_STYLER);
	}

	@Override
	@SuppressWarnings("unchecked")
	public org.eclipse.swt.graphics.Color getForeground(Object element) {
		return (org.eclipse.swt.graphics.Color) view.highlightFunction.apply(element, null);
	}
}
