/*
 * Immutable carrier of one question string. toString returns the question itself, so the message
 * prints as the bare text.
 */
package t3.eldanex.gui.chatGPT;

/**
 * A question sent to the global AI helper from elsewhere in the program (for example "explain
 * this error" in an error dialog), delivered through the main window's prompt listeners.
 */
public final class PromptMessage {

	private final String question;

	public PromptMessage(String question) {
		this.question = question;
	}

	public String getQuestion() {
		return question;
	}

	@Override
	public String toString() {
		return question;
	}
}
