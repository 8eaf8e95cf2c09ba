/*
 * Paragraph segment holding its raw text and its parsed lines.
 */
package t3.eldanex.gui.chatGPT.response.parsing.model;

import java.util.List;

/**
 * A paragraph segment of an answer: its raw text and the parsed lines.
 */
public record TextBlock(String text, List<Block> blocks) implements Segment {

	public TextBlock {
		// Null becomes empty values, and the blocks are copied into an immutable list.
		text = text == null ? "" : text;
		blocks = blocks == null ? List.of() : List.copyOf(blocks);
	}

	public static TextBlock of(String text, List<Block> blocks) {
		return new TextBlock(text, blocks);
	}
}
