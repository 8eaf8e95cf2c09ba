/*
 * Base for side panels that expose a TreeViewer and accept a list of DocumentRoot as input;
 * getTree takes the SWT tree from the subclass's viewer.
 */
package app.sync.ui;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import dbdoc.utils.document.DocumentRoot;

/**
 * The part of a side view that shows documents as a tree.
 */
public abstract class DocumentPanel extends Composite {

	protected DocumentPanel(Composite parent, int style) {
		super(parent, style);
	}

	public abstract TreeViewer getViewer();

	public Tree getTree() {
		return getViewer().getTree();
	}

	public abstract void setDocuments(List<DocumentRoot> documents);
}
