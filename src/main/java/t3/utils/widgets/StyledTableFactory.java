/*
 * Makes a bordered table with a header, check boxes and multiple selection, without lines;
 * full-row selection is added only on Windows; createWidget returns it.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class StyledTableFactory extends ToolBarFactory {

	public Table createTable(Composite top) {
		return createTable(top, true, false, 
				true, false, true, 
				false, true);
	}


	@Override
	public Widget createWidget(Composite parent) {
		return createTable(parent);
	}
}
