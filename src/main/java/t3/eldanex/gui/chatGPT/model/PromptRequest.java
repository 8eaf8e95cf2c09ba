/*
 * Gathers a system prompt and a user text through chained setters that change and return the same
 * object. It then builds the message list each provider client expects. Blank system prompts are
 * left out everywhere, and a missing user text becomes "".
 */
package t3.eldanex.gui.chatGPT.model;

import java.util.ArrayList;
import java.util.List;

import com.anthropic.models.messages.MessageParam;
import com.azure.ai.openai.models.ChatRequestMessage;
import com.azure.ai.openai.models.ChatRequestSystemMessage;
import com.azure.ai.openai.models.ChatRequestUserMessage;

import dev.langchain4j.data.message.SystemMessage;

/**
 * One question to the AI provider: the system prompt (instructions and collection metadata) and
 * the user's text, turned into each provider's message list.
 */
public final class PromptRequest {

	/**
	 * Both are null until set. The with methods change this object and return it, so a shared
	 * request sees every later change.
	 */
	private String systemPrompt;
	private String userPrompt;

	public PromptRequest withSystemPrompt(String systemPrompt) {
		this.systemPrompt = systemPrompt;
		return this;
	}

	/** Same as {@link #withSystemPrompt(String)}. */
	public PromptRequest withPrompt(String prompt) {
		return withSystemPrompt(prompt);
	}

	public PromptRequest withUserPrompt(String userPrompt) {
		this.userPrompt = userPrompt;
		return this;
	}

	/** Same as {@link #withUserPrompt(String)}. */
	public PromptRequest withQuestion(String question) {
		return withUserPrompt(question);
	}

	public String getSystemPrompt() {
		return systemPrompt;
	}

	/** The system message, or null when there is no system prompt. */
	public SystemMessage system() {
		// Blank, not only null, counts as absent, so a whitespace-only prompt gives null.
		return isBlank(systemPrompt) ? null : SystemMessage.from(systemPrompt);
	}

	/** The user's text ("" when none). */
	public String userText() {
		return userPrompt == null ? "" : userPrompt;
	}

	/** Messages for the OpenAI-style chat completions API: system (when set), then user. */
	public List<ChatRequestMessage> azureMessages() {
		List<ChatRequestMessage> messages = new ArrayList<>();
		// The system message comes first, and only when there is one, so the list holds one or two
		// messages.
		if (!isBlank(systemPrompt)) {
			messages.add(new ChatRequestSystemMessage(systemPrompt));
		}
		messages.add(new ChatRequestUserMessage(userText()));
		return messages;
	}

	/**
	 * Messages for the Anthropic messages API, which has no system role among the messages: one
	 * user message holding the system prompt, a blank line, then the user's text.
	 */
	public List<MessageParam> anthropicMessages() {
		// Example: system prompt "S" and user text "Q" give the single content "S\n\nQ". With a
		// blank system prompt, the content is just "Q".
		String content = isBlank(systemPrompt) ? userText() : systemPrompt + "\n\n" + userText();
		// An immutable one-element list.
		return List.of(MessageParam.builder().role(MessageParam.Role.USER).content(content).build());
	}

	private static boolean isBlank(String text) {
		return text == null || text.isBlank();
	}
}
