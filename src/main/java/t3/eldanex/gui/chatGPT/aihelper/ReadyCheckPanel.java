/*
 * A prompt input panel that allows sending only while the owner's chat service is ready and the AI
 * helper is available.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.chatGPT.AiHelperUtils;

class ReadyCheckPanel extends PromptInputPanel {
	final AiHelpComposite owner;

	ReadyCheckPanel(AiHelpComposite aiHelpComposite, Composite suggestionArea, Runnable runnable, Runnable sendAndClear, Runnable stop) {
		super(suggestionArea, runnable, sendAndClear, stop);
		this.owner = aiHelpComposite;
	}

	@Override
	public boolean canSend() {
		// Both checks run on every call, so the result follows current state rather than a cached
		// flag.
		final boolean chatReady = owner.chatService.isReady();
		final boolean isUsable = AiHelperUtils.isAiHelperAvailable();
		return chatReady && isUsable;
	}
}
