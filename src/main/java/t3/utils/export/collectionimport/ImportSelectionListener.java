/*
 * Binds one OptionControl to an AbstractBsonImportPage: every selection of the widget passes that
 * same stored control to the page's applyOption.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.OptionControl;

class ImportSelectionListener extends SelectionAdapter
{
	final OptionControl target;
	final AbstractBsonImportPage handler;
	
	
	ImportSelectionListener(AbstractBsonImportPage handler, OptionControl option)
	{
		this.handler = handler;
		target = option;
	}
	
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		handler.applyOption(target);
	}
}
