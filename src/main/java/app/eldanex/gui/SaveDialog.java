package app.eldanex.gui;

/**
 * Asks whether a tab's unsaved query is saved before the tab closes.
 */
public interface SaveDialog {

	/** @return false when the user cancelled the close */
	boolean confirmClose();
}
