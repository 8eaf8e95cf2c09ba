/*
 * Label provider that can also return styled text for an element.
 */
package t3.utils.tablecolumns;

import org.eclipse.jface.viewers.StyledString;

public interface StyledLabelProvider extends LabelProvider {
	StyledString getStyledText(Object element);
}
