package app.utils.docsview;

import app.utils.QueryResult;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.operations.callbacks.ResultCallback;

/**
 * Handles a fetched document.
 */
class DocumentFetchCallback implements ResultCallback {
	
	/** The owner. */
	final ConnectionHelper owner;
	
	/** The tree target. */
	final AsyncTreeTarget treeTarget;
	
	/** The handler. */
	final CopyHandler handler;
	
	/** The document id. */
	final Object documentId;
	
	/** The target document. */
	final DocumentRoot targetDocument;
	
	/**
	 * Instantiate callback.
	 *
	 * @param factory the factory
	 * @param treeTarget the tree target
	 * @param handler the handler
	 * @param documentId the document id
	 * @param targetDocument the target document
	 */
	DocumentFetchCallback(final ConnectionHelper factory,
                        final AsyncTreeTarget treeTarget, final CopyHandler handler, final Object documentId,
                        final DocumentRoot targetDocument) {
		this.owner = factory;
		this.treeTarget = treeTarget;
		this.handler = handler;
		this.documentId = documentId;
		this.targetDocument = targetDocument;
	}

	@Override public void onResult(final QueryResult callback) {
		
		// Results are handled on the UI thread, since SWT widgets may only be touched there.
		treeTarget.asyncExecOnUiThread(() -> {
			  if (treeTarget.isDisposed())
					{
				  return;
				  }
			  
			  // A result for a handler that is no longer current is dropped, so a stale fetch
			  // cannot replace a newer one.
			  if (!treeTarget.isCurrent(handler))
					{
				  return;
				  }
			  
			  // An empty result means no document matched documentId; the target document stays
			  // and an error is shown.
			  if (callback.getDocuments().isEmpty()) {
					  
			   final String error = "Failed to retrieve document with id '" + documentId.toString() + "'";
					  
			   treeTarget.showError("Failed to retrieve document", new Exception(error));
					  } else {
						  
			   // The handler is bound before the document enters the tree; only the first fetched
			   // document is used.
			   callback.bindHandler(handler);
					  // Replace the target document with the fetched one
						 
			   treeTarget.replaceDocument(targetDocument, (DocumentRoot) callback.getDocuments().toList().get(0));
					  }
			  
			  // Runs for both the empty and the found case.
			  treeTarget.finishOperation();
			  });
	}

	@Override public void onFinished(final QueryResult callback) {
		treeTarget.asyncExecOnUiThread(() -> {
			// There is no disposed check here; only the current handler gates finishOperation.
			if (!treeTarget.isCurrent(handler)) {
				return;
			}
			treeTarget.finishOperation();
		});

	}

	@Override public void onError(final QueryResult callback, final Throwable t) {
		treeTarget.asyncExecOnUiThread(() -> {
			if (treeTarget.isDisposed()) {
				return;
			}
			if (!treeTarget.isCurrent(handler)) {
				return;
			}
			treeTarget.showError("Failed to retrieve documents", t);
			treeTarget.finishOperation();
		});
	}
}
