/*
 * Selection handler that passes its view to the static RunMenuListener.run, so this button and
 * that listener share one run path.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Run "find(...)": runs the query from its first document.
 */
final class RunFindListener extends SelectionAdapter {

	private final CollectionView view;

	RunFindListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		RunMenuListener.run(view);
	}
}
