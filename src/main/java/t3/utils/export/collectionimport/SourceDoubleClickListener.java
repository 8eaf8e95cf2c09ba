/*
 * Any double click on the widget it is added to opens the preview of its CollectionImportTab.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SourceDoubleClickListener extends MouseAdapter
{
	final CollectionImportTab view;
	
	
	SourceDoubleClickListener(CollectionImportTab view)
	{
		this.view = view;
	}
	
	
	@Override
	public void mouseDoubleClick(MouseEvent e)
	{
		view.showPreview();
	}
}
