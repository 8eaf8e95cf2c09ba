/*
 * Makes a table with lines, single full-row selection and no header, check boxes, border or
 * virtual style; createWidget returns that table.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class SimpleTableFactory extends ToolBarFactory {

	public Table createTable(Composite parent) {
		return createTable(parent, false, true, 
				false, true, false, 
				false, false);
	}


	@Override
	public Widget createWidget(Composite parent) {
		return createTable(parent);
	}
}
