/*
 * Sets a Text widget's foreground to the chat text colour on its first paint, then ignores later
 * paints.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.chatGPT.ChatColors;

class ForegroundPaintListener implements PaintListener {
	private boolean painted;
	final Text text;
	final AiHelperPanel owner;

	ForegroundPaintListener(final AiHelperPanel owner, final Text text) {
		this.owner = owner;
		this.text = text;
		this.painted = false;
	}

	@Override
	public void paintControl(PaintEvent e) {
		// Only the first paint changes the colour; later paints return without touching the
		// widget.
		if (!this.painted) {
			this.text.setForeground(ChatColors.TEXT_FOREGROUND);
			this.painted = true;
		}

	}
}
