/*
 * Tracks the shell that most recently received an activation event, so callers can ask which shell
 * is active. Closing or deactivating that same shell clears it, so getActiveShell can return null.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

public class ActiveShellTracker implements ShellListener {
	
	public ActiveShellTracker() {
		
	}

	@Override
	public void shellActivated(ShellEvent evnt) {

		Logger.debug("widget: " + evnt.widget);
		
		// Only Shell sources are stored; events from other widgets leave the previous value in
		// place.
		if (evnt.widget instanceof Shell) {
			activeShell = (Shell)evnt.widget;
		}
	}

	@Override
	public void shellClosed(ShellEvent evnt) {
		
		Logger.debug("widget: " + evnt.widget);
		
		// The identity check stops events from other shells from clearing a shell that was
		// activated later.
		if (evnt.widget == activeShell) {
			activeShell = null;
		}
	}

	@Override
	public void shellDeactivated(ShellEvent evnt) {

		Logger.debug("widget: " + evnt.widget);
		
		if (evnt.widget == activeShell) {
			activeShell = null;
		}
	}

	@Override
	public void shellDeiconified(ShellEvent evnt) {

	}

	@Override
	public void shellIconified(ShellEvent evnt) {

	}
	
	public Shell getActiveShell() {
		return activeShell;
	}

	///////////////////////////////////////////////////////////////
	
	private Shell activeShell;
}
