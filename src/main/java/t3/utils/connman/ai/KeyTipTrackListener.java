package t3.utils.connman.ai;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the "Invalid API Key" tip when the cursor hovers over a key field holding an invalid
 * key, and hides it shortly after the cursor leaves unless the cursor has moved into the tip.
 */
class KeyTipTrackListener implements MouseTrackListener {
	final ApiKeyPanel owner;
	KeyTipTrackListener(ApiKeyPanel owner) {
		this.owner = owner;
	}

	@Override public void mouseHover(MouseEvent e) {
		if (owner.keyInvalid) owner.showInvalidKeyTip();
	}

	/**
	 * Entering the field clears any tip left over from an earlier hover. Hovering shows it again
	 * only while the key is invalid.
	 */
	@Override public void mouseEnter(MouseEvent e) {
		owner.hideInvalidKeyTip();
	}

	@Override public void mouseExit(MouseEvent e) {
		// The 300 ms delay lets the cursor move from the field into the tip before deciding to
		// hide it.
		Display.getCurrent().timerExec(300, () -> {
			if (owner.invalidKeyTip != null && !owner.isCursorInTip()) owner.hideInvalidKeyTip();
		});
	}
}
