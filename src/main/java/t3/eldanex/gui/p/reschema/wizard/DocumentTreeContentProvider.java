/*
 * Tree content provider that walks DocumentEventListener nodes. The viewer input must be a
 * DocumentEventListener array whose entries become the roots, and each node supplies its own
 * children, parent and has-children answer. Any other input or element type throws
 * ClassCastException.
 */
package t3.eldanex.gui.p.reschema.wizard;

import org.eclipse.jface.viewers.ITreeContentProvider;

import dbdoc.utils.document.DocumentEventListener;

class DocumentTreeContentProvider implements ITreeContentProvider {

	final FieldTreePage page;

	DocumentTreeContentProvider(FieldTreePage page) {
		this.page = page;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		DocumentEventListener [] documents = (DocumentEventListener[])inputElement;
		// The input array itself is returned as the root elements.
		return (DocumentEventListener [])inputElement;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		DocumentEventListener node = (DocumentEventListener)parentElement;
		return ((DocumentEventListener)parentElement).getChildren().toArray();
	}

	@Override
	public Object getParent(Object element) {
		return ((DocumentEventListener) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		DocumentEventListener node = (DocumentEventListener)element;
		return ((DocumentEventListener)element).hasChildren();
	}
}
