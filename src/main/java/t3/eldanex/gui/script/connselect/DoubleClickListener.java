/*
 * Mouse listener that acts only on double-clicks, asking the IntelliShellTab to edit its selected
 * units; single clicks and other mouse events do nothing.
 */
package t3.eldanex.gui.script.connselect;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.eldanex.gui.intellishell.script.editor.IntelliShellTab;

class DoubleClickListener extends MouseAdapter 
{
	final IntelliShellTab view;
	
	DoubleClickListener( IntelliShellTab view )
	{
		this.view = view;
	}
	
	@Override
	public void mouseDoubleClick( MouseEvent arg0 )
	{	//Double-click on a unit - edit the selected units
		view.editSelectedUnits(); 
	}
}
