/*
 * Selection listener for the context menu's Edit entry; it reaches the tab through the owning
 * ContextMenuListener and asks it to edit the selected units.
 */
package t3.eldanex.gui.script.connselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectedListener extends SelectionAdapter 
{
	final ContextMenuListener menuListener;
    
    EditSelectedListener( ContextMenuListener menuListener )
    {
        this.menuListener = menuListener;
    }

    @Override
	public void widgetSelected( SelectionEvent event )
	{
		menuListener.view.editSelectedUnits( );
	}           
}
