package app.eldanex.gui;

/**
 * The main window's tab event state: while blocked (tabs are being restored or rearranged),
 * menus keep their tab commands disabled.
 */
public class TabEvents {

	private volatile boolean blocked;

	/** Whether tab events are blocked at the moment. */
	public boolean isBlocked() {
		return blocked;
	}

	/** Blocks or releases tab events. */
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
}
