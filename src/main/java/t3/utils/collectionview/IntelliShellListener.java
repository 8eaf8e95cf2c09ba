/*
 * Opens an IntelliShell tab for the view's connection and database, prefilled with the tab's query
 * as a single shell command built by commandOf.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import app.utils.QueryConverters;
import app.utils.QueryStringBuilder;

/**
 * Opens the query in IntelliShell.
 */
final class IntelliShellListener extends SelectionAdapter {

	private final CollectionView view;

	IntelliShellListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AppWindow.getInstance().openIntelliShell(null, view.getConnection(), view.getDatabase(), null, null, null, null,
				null, null, commandOf(view), null, "collectionTab");
	}

	/**
	 * The tab's query as the shell command the IntelliShell tab opens with. The shell reads a script line by line
	 * and takes a line starting with "." for a REPL keyword, so the chained calls stay on the line before.
	 */
	static String commandOf(CollectionView view) {
		// Removes every line break that comes directly before a dot; for example, text ending in
		// find({})\n.limit(5) becomes find({}).limit(5). Other line breaks stay.
		return QueryStringBuilder.build(view.collectionName, view.getQueryTextForRunInternal(), view.getProjectionText(),
				view.getSortText(), view.getSkip(), view.getLimit(), view.isAllowDiskUse(), QueryConverters.collationToJson(view.getCollation()))
				.replace("\n.", ".");
	}
}
