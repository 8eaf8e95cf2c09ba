package t3.utils.gui;

import com.google.common.primitives.Ints;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;

/**
 * This class controlls how the cell editor is activated. It adds capabilities
 * for programmatically activating the cell editor, activating the editor when
 * one of a set of keys is pressed, and disabling double-click-activation.
 */

public class ColumnActivationStrategy extends ColumnViewerEditorActivationStrategy {
	// Basic Callbacks
	protected boolean mouseClickActivation = true;
	/**
	 * With double click off and an empty key set, only mouse clicks and programmatic requests can
	 * open the editor, and those only when their own flags are on.
	 */
	protected boolean doubleClickActivation = true; // If disabled, use with at least 1 activation key
	protected boolean programmaticActivation = true;
	// activation key codes
	protected Set activationKeyCodes = new HashSet();

	public ColumnActivationStrategy(ColumnViewer viewer) {
		// F2 and Enter are the default activation keys when none are given.
		this(viewer, SWT.F2, SWT.CR);
	}

	public ColumnActivationStrategy(ColumnViewer viewer, int ... keyCodes) {
		this(viewer, true, true, keyCodes);
	}

	public ColumnActivationStrategy(ColumnViewer viewer, boolean mouseClickActivation, boolean programmaticActivation, int ... keyCodes) {
		this(viewer, mouseClickActivation, programmaticActivation, true, keyCodes);
	}

	
	public ColumnActivationStrategy(ColumnViewer viewer, boolean mouseClickActivation, boolean programmaticActivation, boolean doubleClickActivation, int ... keyCodes) {
		super(viewer);
		// Set activation parameters
		this.mouseClickActivation = mouseClickActivation;
		this.programmaticActivation = programmaticActivation;
		this.doubleClickActivation = doubleClickActivation;
		// Key codes go into a set, so passing the same code twice has no effect, and passing none
		// leaves keyboard activation off.
		Ints.asList(keyCodes).forEach(activationKeyCodes::add);
	}

	protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
		// Event type 3 is compared directly; a single mouse click skips the single-selection check
		// below and activates even when several rows are selected.
		if (mouseClickActivation && event.eventType == 3) {			
			// mouse click with right click cancels activation
			EventObject sourceEvent = event.sourceEvent;
			// Button 3 on a mouse event is rejected; any click source that is not a MouseEvent
			// activates.
			return sourceEvent instanceof MouseEvent ? (((MouseEvent) sourceEvent).button != 3) : true;
		}
		// Only single selection
		boolean onlyOneSelected = ((IStructuredSelection) getViewer().getSelection()).size() == 1;
		// Double click, key and programmatic activation all need exactly one selected row, so an
		// empty or multiple selection never opens the editor this way.
		return onlyOneSelected && ( 
			( doubleClickActivation && event.eventType == 4 ) || // double click activation
			( event.eventType == 1 && activationKeyCodes.contains(event.keyCode) ) || // keyCode activation
			( programmaticActivation && event.eventType == 5 ) // programmatic activation
		);			
	}
	
}
