/*
 * Cell label provider that holds an IntelliShellTab; its update method sets nothing on the cell,
 * so the cell gets no text or image from it.
 */
package t3.eldanex.gui.script.connselect;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

import t3.eldanex.gui.intellishell.script.editor.IntelliShellTab;

class ConnCellLabelProvider
	extends CellLabelProvider
{
	final IntelliShellTab view;
	
	ConnCellLabelProvider( IntelliShellTab view )
	{
		this.view = view;
	}
	
	@Override
	public void update( ViewerCell cell )
	{
	}
}
