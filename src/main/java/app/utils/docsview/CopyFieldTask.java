package app.utils.docsview;

import app.sync.ui.SyncViewContainer;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.operations.tasks.ErrorAwareRunnable;

/**
 * The Class CopyFieldTask.
 */
class CopyFieldTask extends ErrorAwareRunnable {

	/** The owner. */
	final ConnectionHelper owner;

	/** The view. */
	final SyncViewContainer view;

	/** The copy all. */
	final boolean copyAll;

	/** The document. */
	final DocumentEventListener document;

	/**
	 * Instantiates a new copy field task.
	 *
	 * @param factory the factory
	 * @param view the view
	 * @param copyAll the copy all
	 * @param document the document
	 */
	CopyFieldTask(final ConnectionHelper factory, SyncViewContainer view, final boolean copyAll,
			final DocumentEventListener document) {
		super();
		this.owner = factory;
		this.view = view;
		this.copyAll = copyAll;
		this.document = document;
	}

	/** {@inheritDoc} */
	@Override public void run() {

		// The task can run after the view is closed; a disposed view receives no further calls.
		if (view.isDisposed()) {
			return;
		}
		// The operation is marked finished before either branch, so both outcomes clear it.
		view.onOperationFinished();
		if (!hasError() && copyAll) {
			view.refreshField(document);
			view.removeDocumentFromView((DocumentRoot) null);
		} else {
			view.onOperationError("Failed to copy field", getError());
			view.refresh();
		}
	}
}
