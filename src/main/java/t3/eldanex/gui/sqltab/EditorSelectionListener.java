/*
 * Every selection change in the editor asks the tab to refresh its toolbar icons, so the toolbar
 * follows the editor's current selection.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** A change of the editor's selection refreshes the run and explain buttons. */
final class EditorSelectionListener extends SelectionAdapter {

	private final SqlTab tab;

	EditorSelectionListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.refreshToolbarIcons();
	}
}
