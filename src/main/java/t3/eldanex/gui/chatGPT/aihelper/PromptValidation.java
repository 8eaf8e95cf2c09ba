/*
 * Computes everything in the constructor. complete requires a non-blank system prompt and a
 * non-blank question. Each problem found, including hidden fields, adds a message to the ordered
 * map, so hasErrors can be true even for a complete request.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.eldanex.gui.chatGPT.model.PromptRequest;

/**
 * Checks a question before it is sent: it must have a system prompt and a question
 * ({@link #isComplete()}), and at least one collection field must be left visible, since a prompt
 * without fields gives the model nothing to build a query on ({@link #hasErrors()}).
 */
class PromptValidation {

	private final Map<String, String> mapping = new LinkedHashMap<>();
	private final boolean complete;

	PromptValidation(PromptRequest request, boolean allFieldsHidden) {
		// A null request counts as having neither a system prompt nor a question, so it gets both
		// messages.
		boolean hasSystem = request != null && request.getSystemPrompt() != null && !request.getSystemPrompt().isBlank();
		boolean hasQuestion = request != null && !request.userText().isBlank();
		complete = hasSystem && hasQuestion;
		// Insertion order fixes the order of the messages: question, then system prompt, then
		// fields.
		if (!hasQuestion) {
			mapping.put("question", "The question is empty.");
		}
		if (!hasSystem) {
			mapping.put("systemPrompt", "The system prompt is empty.");
		}
		if (allFieldsHidden) {
			mapping.put("fields", "All fields of the selected collections are hidden.");
		}
	}

	/** The problems found, by what they concern (empty when there are none). */
	Map<String, String> getMapping() {
		return mapping;
	}

	boolean isComplete() {
		return complete;
	}

	boolean hasErrors() {
		return !mapping.isEmpty();
	}
}
