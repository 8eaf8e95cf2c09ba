/*
 * Feeds the chosen-fields viewer a flat list: the elements of the List input become the rows, and
 * no row has a parent or children.
 */
package app.utils.gui.dialogs;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class ChosenTreeContentProvider implements ITreeContentProvider {
	final FieldChooserDialog dialog;
	
	ChosenTreeContentProvider(FieldChooserDialog dialogInstance) {
		dialog = dialogInstance;
	}

	@Override
	public Object[] getElements(Object rootObj) {
        // Any input that is not a List, including null, gives an empty tree. FieldChooserDialog
        // always passes its chosenFields list here.
        if (rootObj instanceof List)  
        	return ((List) rootObj).toArray(); 
    	return new Object[0];
	}
	@Override
	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}
	@Override
	public Object getParent(Object element) {
		return null;
	}
	@Override
	public boolean hasChildren(Object element) {
		return false;
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {	}

}
