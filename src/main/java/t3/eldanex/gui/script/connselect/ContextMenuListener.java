/*
 * Rebuilds a unit context menu each time it opens: old items are disposed, then Edit and Remove
 * entries are added, both enabled only while the tab's viewer has a selection. The entries call
 * back into the tab through EditSelectedListener and RemoveSelectionListener.
 */
package t3.eldanex.gui.script.connselect;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

import t3.eldanex.gui.intellishell.script.editor.IntelliShellTab;

class ContextMenuListener extends MenuAdapter 
{
	final Menu				  menu;
	final IntelliShellTab view;
	
	ContextMenuListener( IntelliShellTab view, Menu menu )
	{
		this.view = view;
		this.menu = menu;
	}
	
	@Override
	public void menuShown(MenuEvent e) 
	{
		// Disposing first stops items from piling up, since menuShown runs every time the menu
		// opens.
		for( MenuItem item : menu.getItems() )
			item.dispose();
		
		//Populate with updated menu
		boolean enabled = !view.viewer.getStructuredSelection().isEmpty();
	
		MenuItem menuItem = new MenuItem( menu, SWT.PUSH );
		menuItem.setText( "Edit selected units" );
		menuItem.addSelectionListener( new EditSelectedListener( this ) );
		// Enter is shown as the edit accelerator, while the remove entry takes its accelerator
		// from the shortcut configuration.
		menuItem.setAccelerator( SWT.CR );
		menuItem.setImage( IconFactory.get( IconName.Edit ) );
		menuItem.setEnabled( enabled );
		
		menuItem = new MenuItem( menu, SWT.PUSH );
		menuItem.setText( "Remove selected units" );		
		menuItem.addSelectionListener( new RemoveSelectionListener( this ) );
		ShortcutUtils.setMenuAccelerator( menuItem, ActionId.GENERAL_REMOVE_ITEM );		
		menuItem.setImage( IconFactory.get( IconName.Delete ) );
		menuItem.setEnabled( enabled );
	}
}
