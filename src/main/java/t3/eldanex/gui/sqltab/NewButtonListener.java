/*
 * Each selection of the New button calls the tab's resetEditor, which handles any unsaved changes;
 * the listener itself keeps no state.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The New button: empties the editor, once unsaved changes may go. */
final class NewButtonListener extends SelectionAdapter {

	private final SqlTab tab;

	NewButtonListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.resetEditor();
	}
}
