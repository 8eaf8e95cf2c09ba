/*
 * Callback contract between a documents tree or editor widget and its owning view. Expand and
 * collapse events arrive in matching pairs for each node kind (whole documents, embedded
 * documents, arrays). Each call passes the TreeViewer so the handler can change the nodes it
 * shows.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.TreeViewer;

import dbdoc.utils.document.ArrayField;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.ObjectField;

/**
 * Receives what the user does in a documents tree or editor: clicks, copy commands of the value
 * menu, and the documents, embedded documents and arrays being expanded or collapsed (so the view
 * can load their children and remember the state).
 */
public interface ClickHandler {

	/** A mouse button went down in the view. */
	void onClick();

	/** A copy command of the value menu was chosen. */
	void onCopyToClipboard(CopyType type);

	/**
	 * Pairs with collapseDocumentItem; the two together let the view track which documents are
	 * open.
	 */
	void expandDocumentItem(DocumentRoot document, TreeViewer viewer);

	void expandFieldGroup(ObjectField field, TreeViewer viewer);

	void expandArrayItem(ArrayField array, TreeViewer viewer);

	void collapseDocumentItem(DocumentRoot document, TreeViewer viewer);

	void collapseFieldGroup(ObjectField field, TreeViewer viewer);

	void collapseArrayItem(ArrayField array, TreeViewer viewer);
}
