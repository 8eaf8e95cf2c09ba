/*
 * Maps the trim combo's current text to the owner's two trim flags, then rebuilds the preview and
 * marks the tab dirty.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TrimModeListener extends SelectionAdapter
{
	final CsvImportTab owner;
	
	
	TrimModeListener(CsvImportTab owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		switch(owner.trimCombo.getText())
		{
			case "None":
			{
				owner.options.trimLeading = false;
				owner.options.trimTrailing = false;
				break;
			}
			case "Trailing":
			{
				owner.options.trimLeading = false;
				owner.options.trimTrailing = true;
				break;
			}
			case "Leading":
			{
				owner.options.trimLeading = true;
				owner.options.trimTrailing = false;
				break;
			}
			// Any text other than None, Trailing or Leading turns on trimming at both ends.
			default:
			{
				owner.options.trimLeading = true;
				owner.options.trimTrailing = true;
				break;
			}
		}
		
		// Runs after both flags are set, so the preview uses the new mode.
		owner.updatePreview();
		owner.markDirty();
	}
}
