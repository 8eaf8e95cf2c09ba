package app.utils.gui.dialogs;

/**
 * Holds a width and height pair in public, mutable fields.
 */
public class ChoiceResult
{
	public int width;
	public int height;
}
