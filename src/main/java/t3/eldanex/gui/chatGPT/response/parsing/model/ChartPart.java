/*
 * Chart segment of a parsed answer, never holding null content.
 */
package t3.eldanex.gui.chatGPT.response.parsing.model;

/**
 * A chart segment of an answer: the JSON chart description of a block tagged "chart".
 */
public record ChartPart(String content) implements Segment {

	public ChartPart {
		// Null content becomes "", so text() always returns a string.
		content = content == null ? "" : content;
	}

	public static ChartPart of(String content) {
		return new ChartPart(content);
	}

	@Override
	public String text() {
		return content;
	}
}
