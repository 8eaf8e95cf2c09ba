/*
 * Result of testing one line for list syntax. No list entry is signalled by a null kind.
 */
package t3.eldanex.gui.chatGPT.response.parsing.text;

import t3.eldanex.gui.chatGPT.response.parsing.model.ListKind;

/**
 * The outcome of reading a line as a list entry: its kind, its display form (indent and bullet or
 * number), and its text without the list marker; or no list entry (null kind).
 */
public record ListItemMatch(ListKind kind, String bullet, String text) {

	public static ListItemMatch of(ListKind kind, String bullet, String text) {
		return new ListItemMatch(kind, bullet, text);
	}

	public static ListItemMatch none() {
		// All parts are null, so check isListItem before using bullet or text.
		return new ListItemMatch(null, null, null);
	}

	public boolean isListItem() {
		return kind != null;
	}
}
