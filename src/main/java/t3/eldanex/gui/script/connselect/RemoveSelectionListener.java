/*
 * Selection listener for the context menu's Remove entry; it reaches the tab through the owning
 * ContextMenuListener and asks it to remove the selected units.
 */
package t3.eldanex.gui.script.connselect;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter 
{
	final ContextMenuListener menuListener;
    
    RemoveSelectionListener( ContextMenuListener menuListener )
    {
        this.menuListener = menuListener;
    }

    @Override
	public void widgetSelected( SelectionEvent event )
	{
		menuListener.view.removeSelectedUnits();
	}           
}
