/*
 * Passes each modification event of the editor text straight to SqlTab.refreshActionStates, with
 * no filtering, so the tab recomputes its action states on every edit.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/** A change of the SQL text brings the window's menus in line (save, run). */
final class SqlEditorListener implements ModifyListener {

	private final SqlTab tab;

	SqlEditorListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		tab.refreshActionStates();
	}
}
