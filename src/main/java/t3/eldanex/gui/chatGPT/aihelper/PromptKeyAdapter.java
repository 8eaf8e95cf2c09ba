package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class PromptKeyAdapter extends KeyAdapter {
	final PromptInputPanel panel;

	PromptKeyAdapter(PromptInputPanel panel) {
		this.panel = panel;
	}

	@Override
	public void keyPressed(KeyEvent e) { this.panel.handleKey(e); }
}
