/*
 * Asks the user for a target database name in an input dialog. On OK it writes the entered value
 * to every selected table row whose data is a JsonImportTableEntry, then refreshes the panel's
 * viewer so the new names show.
 */
package t3.utils.export.collectionimport;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.utils.PathUtils;

class TargetDatabaseSelectionListener extends SelectionAdapter
{
	final TablePanel panel;
	
	
	TargetDatabaseSelectionListener(TablePanel panel)
	{
		this.panel = panel;
	}
	
	
	/**
	 * The validator splits the input into a path chain and always returns null, which the
	 * dialog treats as valid input.
	 */
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		InputDialog dialog = new InputDialog(panel.getShell(), "Target Database", "Target Database:", null,
		                                     s ->
		                                     {
			                                     List<String> chain = PathUtils.splitPath(s);
			
			                                     return null;
		                                     });
		
		if(dialog.open() == Window.OK)
		{
			// Only the table's current selection is changed; with no rows selected nothing is set,
			// but the viewer is still refreshed.
			TableItem[] items = panel.table.getSelection();
			
            for (TableItem item : items) {
                Object raw = item.getData();

                // Rows that carry other data are skipped with a warning that names the value and
                // its class.
                if (!(raw instanceof JsonImportTableEntry)) {
                    Logger.warn("data of selected TableItem is not an instance of JSONImportTableEntry" +
                            "\ndata: %s" + "\tdata class: %s", raw, raw.getClass());
                } else {
                    ((JsonImportTableEntry) raw).setTargetDatabase(dialog.getValue());
                }
            }
			
			panel.viewer.refresh();
		}
	}
}
