/*
 * Reorders the rows of the index-field table when a row is dragged onto another row. `drop`
 * records which row and which side of it the pointer is on, and then hands off to the JFace base
 * class, which calls `performDrop` with the dragged payload. `performDrop` accepts only a string
 * made of the `$3T_shuffle$` prefix and the dragged row number. It moves the matching entry next
 * to the target entry and resets the viewer input to the new order. It then saves the order into
 * the model's index info and fires a forced change notice.
 */
package t3.eldanex.gui.index2;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TableItem;

import app.utils.MenuSeparators;
import dbdoc.utils.document.DocumentEventListener;


class IndexDropAdapter extends ViewerDropAdapter {
	private DocumentEventListener dropTarget = null;
	private int dropLocation = -1;
	
	final IndexDialogModel editor;
	final TextIndexPage listPanel;

	IndexDropAdapter(TextIndexPage listPanel, Viewer viewer, IndexDialogModel editor) {
		super(viewer);
		
		this.listPanel = listPanel;
		this.editor = editor;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#drop(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	@Override
	public void drop(DropTargetEvent event) {		
		// The target and location are captured here, before `super.drop`, because `performDrop`
		// only receives the payload and reads these fields instead.
		Object o = determineTarget(event);
		if(o instanceof DocumentEventListener) {
			DocumentEventListener target = (DocumentEventListener)o;
			this.dropLocation = determineLocation(event);
			this.dropTarget = target;		
		}
		
		super.drop(event);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#performDrop(java.lang.Object)
	 */
	@Override
	public boolean performDrop(Object data) {
		// A drop that never hit a row, or a payload that is not text, is refused.
		if(dropTarget == null || !(data instanceof String)) return false;
		
		String s = (String)data;
		
		if(this.dropLocation == LOCATION_NONE) return false;
		else if(s.startsWith("$3T_shuffle$")) {
			int index = 0;
			try { 
				// The text after the prefix is the dragged row's table index, e.g. "$3T_shuffle$2"
				// gives 2, the third row; a non-numeric suffix refuses the drop.
				index = Integer.parseInt(s.substring("$3T_shuffle$".length())); 
			} 
			catch(NumberFormatException e) {
				return false;
			}
			List<DocumentEventListener> dels = new ArrayList<DocumentEventListener>();
			
			for(TableItem i : listPanel.fieldTable.getItems()) {
				dels.add((DocumentEventListener)i.getData());
			}
			
			TableItem ti = listPanel.fieldTable.getItem(index);
			// Entries are matched by name: the dragged row's first-column text and the target's
			// name must both equal the name of some entry in the list, else the drop is refused.
			Optional<DocumentEventListener> s1Optional = dels.stream().filter(del -> ti.getText(0).equals(del.getName())).findFirst();
			DocumentEventListener s1 = null;
			if(s1Optional.isPresent()) {
				s1 = s1Optional.get();
			}
			Optional<DocumentEventListener> s2Optional = dels.stream().filter(del -> dropTarget.getName().equals(del.getName())).findFirst();
			DocumentEventListener s2 = null;
			if(s2Optional.isPresent()) {
				s2 = s2Optional.get();
			}
			
			if(s1 == null || s2 == null) return false;
			else if(this.dropLocation == LOCATION_AFTER || this.dropLocation == LOCATION_ON) {
				MenuSeparators.moveAfter(dels, s1, s2);
			}
			else if(this.dropLocation == LOCATION_BEFORE) {
				MenuSeparators.moveBefore(dels, s1, s2);
			}
			
			listPanel.fieldViewer.setInput(dels);
			listPanel.fieldViewer.refresh();
			
			// Saving happens after the viewer is reset, so the settings read the new order.
			listPanel.saveSettings(editor.getIndexInfo());
			editor.notifyIndexInfoChangedForced();
			
			return true;
		}
		else return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#validateDrop(java.lang.Object, int, org.eclipse.swt.dnd.TransferData)
	 */
	@Override
	public boolean validateDrop(Object target, int operation,
			TransferData transferType) {
		// Any drop over a row is allowed; the payload is checked only in `performDrop`.
		return target != null;
	}

}
