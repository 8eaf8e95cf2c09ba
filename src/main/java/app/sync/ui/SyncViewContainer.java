package app.sync.ui;

import org.eclipse.swt.widgets.Composite;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;

/**
 * The side-by-side view of a source and a target document set, from which documents, fields and
 * array elements are synced between the two servers. Sync operations run in the background and
 * report back to the view on the UI thread.
 */
public abstract class SyncViewContainer extends Composite {

	protected SyncViewContainer(Composite parent, int style) {
		super(parent, style);
	}

	/** A background operation started from the view has ended (successfully or not). */
	public abstract void onOperationFinished();

	/** A background operation failed; shows {@code title} and the error. */
	public abstract void onOperationError(String title, Throwable error);

	/** Shows the current value of {@code field} on both sides again. */
	public abstract void refreshField(DocumentEventListener field);

	/** Takes {@code document} out of the view; null drops the documents that became equal. */
	public abstract void removeDocumentFromView(DocumentRoot document);

	/** Compares and shows both sides again. */
	public abstract void refresh();
}
