/*
 * Creates the shared instance lazily under the class lock, and the Tooltip itself on the first
 * show that has a window. Each later show replaces the text and shows that same Tooltip for the
 * new owner and position, so every view reuses one Tooltip object.
 */
package t3.utils.gui.fx.widgets;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;

/**
 * One tooltip shared by the JavaFX views, shown next to a node on demand.
 */
public final class TooltipPopup {
	private static TooltipPopup instance;
	private Tooltip tooltip;

	private TooltipPopup() {
	}

	public static synchronized TooltipPopup getInstance() {
		if (instance == null) {
			instance = new TooltipPopup();
		}
		return instance;
	}

	/** Shows the text at the screen position; nodes outside a window have nowhere to show it. */
	public void show(Node owner, String text, double screenX, double screenY) {
		if (owner.getScene() == null || owner.getScene().getWindow() == null) {
			return;
		}
		if (tooltip == null) {
			tooltip = new Tooltip();
		}
		tooltip.setText(text);
		tooltip.show(owner, screenX, screenY);
	}
}
