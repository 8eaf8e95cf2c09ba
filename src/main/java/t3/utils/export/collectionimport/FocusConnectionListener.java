/*
 * When its widget gains focus, asks the application window to activate the shell of the
 * JsonImportContent tab.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.AppWindow;

class FocusConnectionListener extends FocusAdapter
{
	final JsonImportContent tab;
	
	
	FocusConnectionListener(JsonImportContent tab)
	{
		this.tab = tab;
	}
	
	
	@Override
	public void focusGained(FocusEvent e)
	{
		AppWindow.getInstance().activate(tab.getShell());
	}
}
