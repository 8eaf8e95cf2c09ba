/*
 * Any double click on the widget it listens to opens the preview of its CsvImportTab owner.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TreeDoubleClickListener extends MouseAdapter
{
	final CsvImportTab owner;
	
	
	TreeDoubleClickListener(CsvImportTab owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void mouseDoubleClick(MouseEvent e)
	{
		owner.showPreview();
	}
}
