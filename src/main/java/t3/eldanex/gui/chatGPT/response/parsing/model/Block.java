/*
 * One parsed answer line. The kind decides which of heading level and list kind is set; the
 * factories fill only the matching one and leave the other null.
 */
package t3.eldanex.gui.chatGPT.response.parsing.model;

import java.util.List;

/**
 * One line of answer text after markdown parsing: its visible text, its inline spans, and whether
 * it is a heading (with level) or a list entry (with kind).
 */
public record Block(BlockKind kind, String text, List<InlineSpan> spans, HeadingLevel headingLevel, ListKind listKind) {

	public Block {
		// Text is never null, and spans are an immutable copy, so a parser reusing its list can't
		// change the block later.
		text = text == null ? "" : text;
		spans = spans == null ? List.of() : List.copyOf(spans);
	}

	public static Block plain(String text, List<InlineSpan> spans) {
		// A normal line carries neither a heading level nor a list kind.
		return new Block(BlockKind.NORMAL, text, spans, null, null);
	}

	public static Block heading(String text, List<InlineSpan> spans, HeadingLevel level) {
		return new Block(BlockKind.HEADING, text, spans, level, null);
	}

	public static Block listItem(String text, List<InlineSpan> spans, ListKind kind) {
		return new Block(BlockKind.LIST_ITEM, text, spans, null, kind);
	}

	public boolean isHeading() {
		return kind == BlockKind.HEADING;
	}

	public boolean isListItem() {
		return kind == BlockKind.LIST_ITEM;
	}
}
