package app.utils;

/**
 * A view whose saved state can change and be handed on: it tells the window when its state
 * changed, whether work is still pending, and reacts to a save request.
 */
public interface Reloadable {

	/**
	 * Tells listeners that the view's state changed.
	 */
	void updateState();

	/**
	 * Tells whether the view still has work pending.
	 */
	boolean isPending();

	/**
	 * Called when the user asks to save the view's current context.
	 */
	void handleSaveRequest();
}
