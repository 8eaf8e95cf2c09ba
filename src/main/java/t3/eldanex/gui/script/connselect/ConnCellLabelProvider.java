package t3.eldanex.gui.script.connselect;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

class ConnCellLabelProvider
	extends CellLabelProvider
{
	final TableViewState view;
	
	ConnCellLabelProvider( TableViewState view )
	{
		this.view = view;
	}
	
	/**
	 * Left empty, so cells get no text or image from this provider.
	 */
	@Override
	public void update( ViewerCell cell )
	{
	}
}
