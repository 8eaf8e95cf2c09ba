/*
 * Document listener that calls the view's fireStateChanged after each edit to the text document it
 * is attached to. The before-change callback is left empty, so a single edit fires only once.
 */
package t3.utils.collectionview;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Listens to the query, projection and sort documents: a change marks the tab's state changed.
 */
final class QueryChangeListener implements IDocumentListener {

	private final CollectionView view;

	QueryChangeListener(CollectionView view) {
		this.view = view;
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		// the change is reported once it is made
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		view.fireStateChanged();
	}
}
