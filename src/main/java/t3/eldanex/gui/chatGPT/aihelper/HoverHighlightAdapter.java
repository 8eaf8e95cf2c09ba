/*
 * Highlights a prompt Text and its parent while the mouse is over it, and restores the default
 * background when the mouse leaves.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.chatGPT.ChatColors;

class HoverHighlightAdapter extends MouseTrackAdapter {
	final AiHelperPanel owner;

	HoverHighlightAdapter(AiHelperPanel owner) { this.owner = owner; }

	public void mouseEnter(final MouseEvent e) {
		final var prompt = (Text) e.getSource();
		// The parent is recoloured together with the Text so both change as one block; both
		// handlers set the same foreground so text colour stays fixed across the switch.
		prompt.getParent().setBackground(ChatColors.HOVER_BACKGROUND);
		prompt.setBackground(ChatColors.HOVER_BACKGROUND);
		prompt.setForeground(ChatColors.TEXT_FOREGROUND);
	}

	public void mouseExit(final MouseEvent e) {
		final var prompt = (Text) e.getSource();
		prompt.getParent().setBackground(ChatColors.DEFAULT_BACKGROUND);
		prompt.setBackground(ChatColors.DEFAULT_BACKGROUND);
		prompt.setForeground(ChatColors.TEXT_FOREGROUND);
	}
}
