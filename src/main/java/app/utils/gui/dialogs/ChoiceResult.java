package app.utils.gui.dialogs;

/**
 * Holds a width and height pair in public, mutable fields.
 */
public class ChoiceResult
{
	public int width;
	public int height;

	/** Index of the button clicked, or -1 if the window was closed otherwise. */
	public int buttonIndex;

	/** Index of the detail option chosen, or -1 if none. */
	public int detailsResult;
}
