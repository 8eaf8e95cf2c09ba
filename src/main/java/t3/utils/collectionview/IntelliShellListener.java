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
				null, null, QueryStringBuilder.build(view.collectionName, view.getQueryTextForRunInternal(),
						view.getProjectionText(), view.getSortText(), view.getSkip(), view.getLimit(), view.isAllowDiskUse(),
						QueryConverters.collationToJson(view.getCollation())), null, "collectionTab");
	}
}
