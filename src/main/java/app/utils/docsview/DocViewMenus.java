/*
 * Builds the context menu entries that the documents views share. The only entry is a push item
 * that opens the given view's export wizard when selected.
 */
package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Context menu entries shared by the documents views.
 */
public final class DocViewMenus {

	private DocViewMenus() {
	}

	/** Adds Export (enabled when the view may be exported), after a separator when asked. */
	public static void addEntries(Menu menu, DocViewBase view, boolean exportAllowed, boolean separator) {
		if (separator) {
			new MenuItem(menu, SWT.SEPARATOR);
		}
		MenuItem export = new MenuItem(menu, SWT.PUSH);
		export.setText("Export Documents...");
		// A disabled item still stays in the menu, so the entry keeps its position whether or not
		// export is allowed.
		export.setEnabled(exportAllowed);
		export.addListener(SWT.Selection, e -> view.openExportWizard());
	}
}
