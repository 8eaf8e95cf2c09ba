/*
 * Copies the checkbox state into the owner's options, then rebuilds the preview and marks the tab
 * dirty.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter
{
	final CsvImportTab owner;
	
	
	CheckboxSelectionListener(CsvImportTab owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.options.checked = owner.checkbox.getSelection();
		// Runs after the option is stored, so the preview is built with the new checkbox value.
		owner.updatePreview();
		owner.markDirty();
	}
}
