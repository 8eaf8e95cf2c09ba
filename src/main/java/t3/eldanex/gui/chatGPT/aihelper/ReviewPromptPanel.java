/*
 * Runs the AI chat against whatever the main window's connection tree has selected, with no
 * separate data source. The window's prompt events fill the question through onSourceChanged. On
 * send, the trimmed user text is echoed into the chat view, the chat service is bound to the
 * selected connection and database, and a request pairing a system prompt with the user text goes
 * to askModel. buildPrompt and the preview dialog both read the tree selection at call time, so
 * the preview shows the same system prompt the next send would build.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionSelection;
import app.utils.FeatureFlags2;
import app.utils.Triple;
import app.utils.connman.Connection2;
import t3.eldanex.gui.chatGPT.AiHelperUtils;
import t3.eldanex.gui.chatGPT.PromptMessage;
import t3.eldanex.gui.chatGPT.model.ChatMessage2;
import t3.eldanex.gui.chatGPT.model.PromptRequest;
import t3.utils.connman.ai.AiProvider;

/**
 * Panel for reviewing and customizing prompt data before sending to AI.
 */
public class ReviewPromptPanel extends AiHelpComposite {
	/**
	 * Stored once so the same object is passed to addPromptListener and removePromptListener;
	 * writing this::onSourceChanged twice would create two different listener objects.
	 */
	private final Consumer changeListener = (Consumer<PromptMessage>) this::onSourceChanged;
	private final AppWindow window;

	public ReviewPromptPanel(Composite parent, AppWindow wnd) {
		// No-op callbacks are passed to the parent constructor.
		super(parent, (String s) -> {}, () -> {}, ReviewPromptPanel.class);
		this.window = wnd;
		wnd.addPromptListener(changeListener);
		// Unregisters on dispose so the window does not keep calling into a disposed panel.
		addDisposeListener(e -> wnd.removePromptListener(changeListener));
	}

	@Override
	protected boolean allowsDataSource() {
		return false;
	}

	private void onSourceChanged(PromptMessage data) {
		setQuestion(data.getQuestion());
	}

	@Override
	protected boolean showsToolbar() {
		return true;
	}

	@Override
	protected PromptInputPanel createInputPanel() {
		// Submit goes to onAskQuestion, change events are ignored, and the review item opens the
		// prompt preview.
		return new TitledReadyPanel(
			this,
			contentComposite,
			this::onAskQuestion,
			() -> {},
			this::showPromptPreview,
			"Review prompt data");
	}

	@Override
	protected void sendQuestion() {
		// Input is disabled before reading; a blank prompt brings it back through refresh(true),
		// which also focuses it.
		inputPanel.resetInput();
		String userPrompt = inputPanel.getPromptText();
		if (StringUtils.isBlank(userPrompt)) {
			inputPanel.refresh(true);
			return;
		}

		// The connection and database selected in the connection tree are the chat's.
		Triple target = selectedTarget();
		// The chat is rebound only when the tree's selection holds a Connection2; otherwise the
		// existing binding is kept.
		if (target != null && target.first instanceof Connection2 connection) {
			chatService.bind(connection, (String) target.second);
		}
		// Built after binding and from the same tree selection.
		String systemPrompt = buildPrompt();

		PromptRequest request = new PromptRequest()
			.withSystemPrompt(systemPrompt)
			.withUserPrompt(userPrompt);

		chatView.addMessage(new ChatMessage2(userPrompt, true));
		// The input is cleared only after the text has been copied into the chat view.
		inputPanel.setPromptText("");
		chatView.setWaiting(true);

		askModel(request);
	}

	/** The global prompt, naming the database and collection selected in the connection tree. */
	@Override
	protected String buildPrompt() {
		// With database "shop" and collection "orders" selected, the prompt gains "\nSelected
		// database name: shop\nSelected collection name: orders\n"; a collection with no database
		// adds nothing.
		String prompt = AiHelperUtils.getSystemPrompt(ReviewPromptPanel.class);
		Triple target = selectedTarget();
		if (target != null && target.second != null) {
			prompt += "\nSelected database name: " + target.second;
			if (target.third != null) {
				prompt += "\nSelected collection name: " + target.third;
			}
			prompt += "\n";
		}
		return prompt;
	}

	/** The connection, database and collection selected in the connection tree, or null. */
	private Triple selectedTarget() {
		ConnectionSelection tree = window.getConnectionSelection();
		// Returns null when the window has no connection tree or its tree widget is disposed.
		return tree == null || tree.getTree().isDisposed() ? null : tree.getSelectedConnectionTarget();
	}

	private void showPromptPreview() {
		var systemPrompt = buildPrompt();

		AiProvider provider = FeatureFlags2.getProviderSettings();
		// The preview shows the system prompt and the trimmed user text separated by one blank
		// line.
		new PromptReviewDialog(getShell(), 
			"The following prompt will be sent to " + provider.getProviderName()
				+ " to generate a response based on your input:", systemPrompt + "\n\n" + inputPanel.getPromptText()).open();
	}
}
