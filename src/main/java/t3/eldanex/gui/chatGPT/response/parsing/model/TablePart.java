/*
 * Code segment of a parsed answer. Content is never null, while the language may be null.
 */
package t3.eldanex.gui.chatGPT.response.parsing.model;

/**
 * A code segment of an answer (a fenced or language-tagged block): its content and its language
 * tag (null when untagged).
 */
public record TablePart(String content, String language) implements Segment {

	public TablePart {
		// Only content is normalised; a null language stays null to mean untagged.
		content = content == null ? "" : content;
	}

	public static TablePart of(String content, String language) {
		return new TablePart(content, language);
	}

	@Override
	public String text() {
		return content;
	}
}
