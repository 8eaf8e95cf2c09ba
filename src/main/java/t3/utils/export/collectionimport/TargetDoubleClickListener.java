/*
 * Any double click on the widget it listens to opens the preview of its JsonImportContent tab.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TargetDoubleClickListener extends MouseAdapter
{
	final JsonImportContent tab;
	
	
	TargetDoubleClickListener(JsonImportContent tab)
	{
		this.tab = tab;
	}
	
	
	@Override
	public void mouseDoubleClick(MouseEvent e)
	{
		tab.showPreview();
	}
}
