package app.utils;

/**
 * A page bound to a target connection that can open that connection in the main window.
 */
public interface ConnectionOpener {

	/** Opens the page's target connection in the connection tree. */
	void connectTarget();
}
