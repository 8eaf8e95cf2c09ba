package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.chatGPT.AiHelperUtils;

/**
 * Same send rule as ReadyCheckPanel, checked against the ReviewPromptPanel's chat service.
 */
class TitledReadyPanel extends PromptInputPanel {
	final ReviewPromptPanel owner;

	TitledReadyPanel(ReviewPromptPanel reviewPromptPanel, Composite parent, Runnable startSuggestion, Runnable stopSuggestion, Runnable clearSuggestion, String title) {
		super(parent, startSuggestion, stopSuggestion, clearSuggestion, title);
		this.owner = reviewPromptPanel;
	}

	@Override
	public boolean canSend() {
		return owner.chatService.isReady() && AiHelperUtils.isAiHelperAvailable();
	}
}
