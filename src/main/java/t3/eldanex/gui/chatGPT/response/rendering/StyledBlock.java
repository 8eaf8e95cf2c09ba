/*
 * Plain answer text with its style ranges, kept in a form ready to hand to an SWT StyledText.
 */
package t3.eldanex.gui.chatGPT.response.rendering;

import java.util.List;

import org.eclipse.swt.custom.StyleRange;

/**
 * Answer text ready for an SWT StyledText: the plain text and its style ranges.
 */
public final class StyledBlock {

	private final String text;
	private final List<StyleRange> styleRanges;

	public StyledBlock(String text, List<StyleRange> styleRanges) {
		this.text = text == null ? "" : text;
		// An immutable copy, so later changes to the caller's list don't reach the ranges.
		this.styleRanges = styleRanges == null ? List.of() : List.copyOf(styleRanges);
	}

	public String getText() {
		return text;
	}

	/** The ranges as an array, as StyledText.setStyleRanges takes them. */
	public StyleRange[] getStyleRanges() {
		// A fresh array on each call, so a widget that keeps or changes it doesn't affect this
		// block.
		return styleRanges.toArray(new StyleRange[0]);
	}
}
