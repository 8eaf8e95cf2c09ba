/*
 * Forwards each selection of its widget to the CsvImportTab owner, which first updates its source
 * selection and then marks itself dirty.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter
{
	final CsvImportTab owner;
	
	
	ActionSelectionListener(CsvImportTab owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.updateSourceSelection();
		owner.markDirty();
	}
}
