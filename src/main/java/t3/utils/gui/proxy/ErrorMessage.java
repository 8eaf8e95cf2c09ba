package t3.utils.gui.proxy;

public class ErrorMessage {
	/**
	 * Message title.
	 */
	public final String title;

	/**
	 * Description provides additional information about the error.
	 */
	public final String description;

	/**
	 * Optional callback to invoke after the message is shown.
	 */
	public final Runnable onAction;

	/**
	 * Create new instance with the following parameters.
	 *
	 * @param title       Message title.
	 * @param description Extended description
	 * @param onAction    Callback
	 */
	public ErrorMessage(String title, String description, Runnable onAction) {
		this.title = title;
		this.description = description;
		this.onAction = onAction;
	}
}
