package app.utils;

/**
 * What a tab reports back when it is asked about unsaved changes before closing. The caller sets
 * the title and the tab count; the prompt code fills in the user's answer.
 */
public class PromptResult {

	/** Dialog title to use instead of the default one; may be null. */
	public String title;

	/** Whether several tabs are being closed together (set together with {@link #multiple}). */
	public boolean multipleTabs;

	/** Same meaning as {@link #multipleTabs}; read by the task prompts. */
	public boolean multiple;

	/** How many tabs are being closed. */
	public int tabCount;

	/** Set when the user was actually asked. */
	public boolean prompted;

	/** Set when the user cancelled, so the close must stop. */
	public boolean cancelled;

	/** Set when the user chose to discard the changes of this tab. */
	public boolean discard;

	/** Set when the user chose to discard the changes of all the tabs being closed. */
	public boolean discardAll;

	/** Result of the check: true when closing should not go ahead. */
	public boolean result;
}
