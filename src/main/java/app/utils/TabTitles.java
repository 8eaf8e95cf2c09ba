/*
 * Builds a tab's styled title and sets it as both the text and the tooltip of the tab item.
 */
package app.utils;

import org.eclipse.jface.viewers.StyledString;

import app.utils.widgets.tabs.AbstractConnectionTab;
import app.utils.widgets.tabs.ConnectionTabItem;
import t3.utils.explain.ui.TabType;
import t3.utils.swt.SwtUtils;

/**
 * Sets a tab's title from the kind of tab and the styled database and collection names.
 */
public final class TabTitles {

	private TabTitles() {
	}

	/** Title "prefix: database.collection" (without the collection when it is null or empty). */
	public static void setTitle(ConnectionTabItem item, TabType type, StyledString database, StyledString collection) {
		// A null or disposed item returns without effect, so a title update that arrives after the
		// tab closed does nothing.
		if (SwtUtils.isNullOrDisposed(item)) {
			return;
		}
		// the tab's own prefix (e.g. "SQL: "), else the kind's name
		StyledString title = item.getControl() instanceof AbstractConnectionTab tab
				? tab.getStyledPrefix() : new StyledString(type.getTabName() + ": ");
		// A null database adds nothing; e.g. prefix "SQL: ", database "test" and collection
		// "users" give "SQL: test.users", and an empty collection gives "SQL: test".
		title.append(database == null ? new StyledString() : database);
		if (collection != null && collection.length() > 0) {
			title.append(".");
			title.append(collection);
		}
		item.setStyledText(title);
		item.setStyledToolTip(title);
	}
}
