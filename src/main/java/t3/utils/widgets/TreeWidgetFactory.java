/*
 * Makes a virtual, bordered tree with a header, check boxes, single selection and horizontal
 * scrolling, without lines; createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeWidgetFactory extends ToolBarFactory {

	public Tree createTree(Composite parent) {
		return createTree(parent, true, false, false, true, true, true, true);
	}


	@Override
	public Widget createWidget(Composite parent) {
		return createTree(parent);
	}
}
