package app.utils.gui.dialogs;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** Listens for input events and flags the dialog as "dirty". */
class DirtyFlagListener implements Listener
{
	final BaseDialog owner;

	DirtyFlagListener( BaseDialog dialog ) { owner = dialog; }

	/**
	 * Any event this listener is registered for marks the dialog changed. Nothing here clears the
	 * flag.
	 */
	@Override public void handleEvent( Event event ) { owner.dirty = true; }
}
