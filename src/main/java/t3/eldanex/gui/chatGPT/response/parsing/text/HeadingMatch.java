/*
 * Result of testing one line for markdown heading syntax. No heading is signalled by a null level.
 */
package t3.eldanex.gui.chatGPT.response.parsing.text;

import t3.eldanex.gui.chatGPT.response.parsing.model.HeadingLevel;

/**
 * The outcome of reading a line as a markdown heading: the level and the text after the marker,
 * or no heading (null level).
 */
public record HeadingMatch(HeadingLevel level, String text) {

	public static HeadingMatch of(HeadingLevel level, String text) {
		return new HeadingMatch(level, text);
	}

	public static HeadingMatch none() {
		// Both parts are null, so check isHeading before using text.
		return new HeadingMatch(null, null);
	}

	public boolean isHeading() {
		return level != null;
	}
}
