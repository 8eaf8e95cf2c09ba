package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

/**
 * Opens the collection in the Aggregation Editor.
 */
final class AggregationEditorListener extends SelectionAdapter {

	private final CollectionView view;

	AggregationEditorListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AppWindow.getInstance().openAggregationEditor(null, view.getConnection(), view.getDatabase(), view.getCollection(),
				true, "collectionTab");
	}
}
