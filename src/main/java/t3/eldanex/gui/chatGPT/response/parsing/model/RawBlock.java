/*
 * Unparsed piece of an answer: a code block with its language, or a paragraph with a null
 * language.
 */
package t3.eldanex.gui.chatGPT.response.parsing.model;

/**
 * Text read from an answer before parsing: a code block's content with its language tag, or a
 * paragraph (no language).
 */
public record RawBlock(String content, String language) {

	public static RawBlock of(String content, String language) {
		return new RawBlock(content, language);
	}

	/** A paragraph of plain text. */
	public static RawBlock ofText(String content) {
		// A null language is what marks this as a paragraph and not a code block.
		return new RawBlock(content, null);
	}
}
