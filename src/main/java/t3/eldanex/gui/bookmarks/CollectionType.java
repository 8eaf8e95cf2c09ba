/*
 * Adds no behaviour to BookmarkApplyDialog and only passes the shell and the query model to its
 * constructor.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.widgets.Shell;

import t3.utils.query.QueryModel;

/**
 * The {@link BookmarkApplyDialog} as the Query Manager and the resources tree open it.
 */
public class CollectionType extends BookmarkApplyDialog {

	public CollectionType(Shell shell, QueryModel query) {
		super(shell, query);
	}
}
